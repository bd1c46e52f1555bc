/*
 * Holds the single DystickerJsonTable, created when this class loads.
 */
package com.meltavex.tcamera.android.db;

public class DystickerJsonHolder {
	public static DystickerJsonTable table = new DystickerJsonTable(
			"dysticker_json");
}

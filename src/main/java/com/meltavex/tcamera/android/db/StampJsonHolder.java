package com.meltavex.tcamera.android.db;

/**
 * Holds the single StampJsonTable, created when this class loads.
 */
public class StampJsonHolder {
	public static StampJsonTable table = new StampJsonTable(
			"stamp_json");
}

/*
 * Holds the single int identifier constant app_name, which is inlined into readers at compile
 * time.
 */
package com.meltavex.filter.gpuimage;

public final class R$string {
	public static final int app_name = 0x7f060000;
}

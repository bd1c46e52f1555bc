/*
 * Holds the int identifier constants AppBaseTheme and AppTheme, which take consecutive values.
 */
package com.meltavex.filter.gpuimage;

public final class R$style {
	public static final int AppBaseTheme = 0x7f070000;
	public static final int AppTheme = 0x7f070001;
}

package com.meltavex.tcamera.android.utils;

/**
 * Converts sizes in dp to pixels.
 */
public class DisplayUtils {

    public static int dipToPx(int dp) {
        // Conversion, including any rounding, is done by DensityUtils.
        return DensityUtils.dipToPx(dp);
    }
}

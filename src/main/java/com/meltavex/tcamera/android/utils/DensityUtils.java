/*
 * Converts dp and sp sizes to pixels using the application's display metrics, rounding to the
 * nearest pixel.
 */
package com.meltavex.tcamera.android.utils;

import com.meltavex.tcamera.android.base.TCameraApplication;

/**
 * 根据手机的分辨率从 dp 或 sp 的单位 转成为 px(像素)
 */
public class DensityUtils {
    // 与手机密度有关
    public static int dipToPx(float dpValue) {
        final float scale = TCameraApplication.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results; e.g. density 1.5 and 7 dp give
        // 10.5 + 0.5 = 11.0, so 11 px.
        return (int) (scale * dpValue + 0.5f);
    }

    // 与字体大小有关
    public static int spToPx(float spValue) {
        final float fontScale = TCameraApplication.getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (fontScale * spValue + 0.5);
    }
}

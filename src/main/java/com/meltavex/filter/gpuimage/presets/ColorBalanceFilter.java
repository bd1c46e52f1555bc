package com.meltavex.filter.gpuimage.presets;

import android.graphics.Bitmap;

import com.meltavex.filter.gpuimage.filters.ShadowMidHighlightFilter;

/**
 * Colour balance: the shadow, midtone and highlight shifts of ShadowMidHighlightFilter, with its
 * three lookup maps.
 */
public class ColorBalanceFilter extends ShadowMidHighlightFilter {
    public ColorBalanceFilter(int shadowR, int shadowG, int shadowB, int midR, int midG, int midB,
                              int highlightR, int highlightG, int highlightB) {
        super(shadowR, shadowG, shadowB, midR, midG, midB, highlightR, highlightG, highlightB);
    }

    public void setMaps(Bitmap shadowMap, Bitmap midMap, Bitmap highlightMap) {
        // The maps go in shadow, midtone, highlight order, the same order as the shift arguments.
        setBitmaps(shadowMap, midMap, highlightMap);
    }
}

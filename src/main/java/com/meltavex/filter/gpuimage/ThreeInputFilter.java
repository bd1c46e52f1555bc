package com.meltavex.filter.gpuimage;

import android.graphics.Bitmap;

/**
 * A filter with 2 extra textures, inputImageTexture2 to inputImageTexture3, set in that order.
 */
public class ThreeInputFilter extends TwoInputFilter {

    public ThreeInputFilter(String fragmentShader) {
        super(fragmentShader, 2);
    }

    /**
     * bitmap1 feeds inputImageTexture2 and bitmap2 feeds inputImageTexture3; a null one is
     * skipped.
     */
    public void setBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
        setBitmapAt(0, bitmap1);
        setBitmapAt(1, bitmap2);
    }
}

package com.meltavex.filter.gpuimage;

import android.graphics.Bitmap;

/**
 * A filter with 3 extra textures, inputImageTexture2 to inputImageTexture4, set in that order.
 */
public class FourInputFilter extends TwoInputFilter {

    public FourInputFilter(String fragmentShader) {
        super(fragmentShader, 3);
    }

    /**
     * The argument order fixes the sampler: bitmap1 feeds inputImageTexture2, bitmap3 feeds
     * inputImageTexture4.
     */
    public void setBitmaps(Bitmap bitmap1, Bitmap bitmap2, Bitmap bitmap3) {
        setBitmapAt(0, bitmap1);
        setBitmapAt(1, bitmap2);
        setBitmapAt(2, bitmap3);
    }
}

package com.meltavex.filter.gpuimage;

import android.graphics.Bitmap;

/**
 * A filter with 4 extra textures, inputImageTexture2 to inputImageTexture5, set in that order.
 */
public class FiveInputFilter extends TwoInputFilter {

    public FiveInputFilter(String fragmentShader) {
        super(fragmentShader, 4);
    }

    /**
     * The argument order fixes the sampler: bitmap1 feeds inputImageTexture2 and bitmap4 feeds
     * inputImageTexture5.
     */
    public void setBitmaps(Bitmap bitmap1, Bitmap bitmap2, Bitmap bitmap3, Bitmap bitmap4) {
        setBitmapAt(0, bitmap1);
        setBitmapAt(1, bitmap2);
        setBitmapAt(2, bitmap3);
        setBitmapAt(3, bitmap4);
    }
}

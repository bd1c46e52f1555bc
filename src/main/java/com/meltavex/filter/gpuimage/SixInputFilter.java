package com.meltavex.filter.gpuimage;

import android.graphics.Bitmap;

/**
 * A filter with 5 extra textures, inputImageTexture2 to inputImageTexture6, set in that order.
 */
public class SixInputFilter extends TwoInputFilter {

    public SixInputFilter(String fragmentShader) {
        super(fragmentShader, 5);
    }

    /**
     * Slot i binds to texture unit i + 1. A null bitmap is skipped, and that slot keeps its
     * earlier texture.
     */
    public void setBitmaps(Bitmap bitmap1, Bitmap bitmap2, Bitmap bitmap3, Bitmap bitmap4, Bitmap bitmap5) {
        setBitmapAt(0, bitmap1);
        setBitmapAt(1, bitmap2);
        setBitmapAt(2, bitmap3);
        setBitmapAt(3, bitmap4);
        setBitmapAt(4, bitmap5);
    }
}

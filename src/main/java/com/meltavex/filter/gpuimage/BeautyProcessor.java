/*
 * Holds a photo and a layer, and renders the photo through that layer with OffscreenRenderer when
 * the result is asked for.
 */
package com.meltavex.filter.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Renders the photo through a beauty layer off screen.
 */
public class BeautyProcessor {
    private final Context context;
    private Bitmap image;
    private Layer layer;

    public BeautyProcessor(Context context) {
        this.context = context;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setLayer(Layer layer) {
        this.layer = layer;
    }

    /**
     * Set both the image and the layer before calling. Each call renders again, because this class
     * keeps no result.
     */
    public Bitmap getResultBitmap() {
        return OffscreenRenderer.render(layer, image);
    }
}

package com.meltavex.filter.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Renders a photo through a layer off screen.
 */
public class LayerRenderer {
    private final Context context;
    private Bitmap image;
    private Layer filter;

    public LayerRenderer(Context context) {
        this.context = context;
    }

    public void setImage(Bitmap image) {
        // Kept by reference; renderBitmap() draws whatever this bitmap holds when it is called.
        this.image = image;
    }

    public void setFilter(Layer filter) {
        // Neither setFilter nor resetFilter destroys a layer; the caller keeps that.
        this.filter = filter;
    }

    /**
     * Drops the current layer, so that the next render passes the image through.
     */
    public void resetFilter() {
        this.filter = null;
    }

    public Bitmap renderBitmap(Bitmap bitmap) {
        // The layer may be null after resetFilter.
        return OffscreenRenderer.render(filter, bitmap);
    }

    /**
     * Renders the image given to setImage.
     */
    public Bitmap renderBitmap() {
        return renderBitmap(image);
    }
}

package com.meltavex.filter.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Renders the frames of a video export through one layer, frame by frame, off screen.
 */
public class ImageFilterRenderer {
    private final Context context;
    private Layer filter;
    private boolean prepared;

    public ImageFilterRenderer(Context context) {
        this.context = context;
    }

    /**
     * The renderer destroys this layer in release; the reference itself stays set.
     */
    public void setFilter(Layer filter) {
        this.filter = filter;
    }

    public void prepare() {
        prepared = true;
    }

    /**
     * The frame drawn through the layer; the layer is set up again for each frame.
     */
    public Bitmap render(Bitmap frame) {
        // The same layer serves every frame; a null layer is passed on unchanged.
        return OffscreenRenderer.render(filter, frame);
    }

    public void release() {
        prepared = false;
        if (filter != null) {
            filter.destroy();
        }
    }
}

/*
 * Stores an image and a chain and hands both to OffscreenRenderer; a bitmap passed to renderBitmap
 * takes the place of the stored image.
 */
package com.meltavex.filter.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Renders a photo through one of the preset chains off screen.
 */
public class SimpleImageRenderer {
    private final Context context;
    private Bitmap image;
    private ChainLayer filter;

    public SimpleImageRenderer(Context context) {
        this.context = context;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setFilter(ChainLayer filter) {
        this.filter = filter;
    }

    /**
     * With no chain set the result is a plain ARGB_8888 copy, and with no bitmap at all it is
     * null. Each render ends by destroying the chain.
     */
    public Bitmap renderBitmap(Bitmap bitmap) {
        return OffscreenRenderer.render(filter, bitmap != null ? bitmap : image);
    }
}

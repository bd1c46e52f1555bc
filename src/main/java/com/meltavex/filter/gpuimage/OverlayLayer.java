package com.meltavex.filter.gpuimage;

import android.graphics.Bitmap;

/**
 * A full-frame overlay (a sticker bitmap drawn over the whole frame until a rectangle is set).
 */
public class OverlayLayer extends SpriteLayer {
    public OverlayLayer() {
        super();
    }

    /**
     * A null sticker is ignored; the texture is uploaded at the next draw.
     */
    public void setSticker(Bitmap sticker) {
        setSpriteBitmap(sticker);
    }
}

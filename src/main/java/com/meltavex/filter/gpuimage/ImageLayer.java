package com.meltavex.filter.gpuimage;

/**
 * A face sticker sprite (decoded sticker frames) placed and turned over the frame.
 */
public class ImageLayer extends SpriteLayer {
    /**
     * Adds nothing to SpriteLayer; placing and turning come from it.
     */
    public ImageLayer() {
        super();
    }
}

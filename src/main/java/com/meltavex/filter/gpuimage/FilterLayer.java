package com.meltavex.filter.gpuimage;

/**
 * The face layer of some devices and the background sprite of the animated stickers: a sprite
 * over the frame, like ImageLayer, but a type of its own so the sticker code can tell them apart.
 */
public class FilterLayer extends SpriteLayer {
    /**
     * No behaviour of its own beyond SpriteLayer.
     */
    public FilterLayer() {
        super();
    }
}

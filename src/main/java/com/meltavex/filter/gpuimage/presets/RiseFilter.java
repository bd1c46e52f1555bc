package com.meltavex.filter.gpuimage.presets;

/**
 * Rise: the background, overlay lookup and map of SharpenMapFilter with its own textures.
 */
public class RiseFilter extends SharpenMapFilter {

    /**
     * Uses SharpenMapFilter's shader unchanged.
     */
    public RiseFilter() {
        super();
    }
}

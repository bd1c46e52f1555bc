package com.meltavex.filter.gpuimage;

/**
 * The sharpen step at the end of the preset chains.
 */
public class ChainSharpenFilter extends SharpenFilter {

    /**
     * The sharpness goes to SharpenFilter unchanged.
     */
    public ChainSharpenFilter(float sharpness) {
        super(sharpness);
    }
}

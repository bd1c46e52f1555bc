/*
 * Uses GPUImage's sharpen shaders, which sample neighbouring pixels and so need the size of one
 * pixel in texture units. Those factors are refreshed whenever the output size changes.
 */
package com.meltavex.filter.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

/**
 * Sharpen by a strength from -4 to 4 (0 keeps the image); GPUImage's sharpen shaders.
 */
public class SharpenFilter extends BaseFilter {

    public SharpenFilter() {
        this(0.0f);
    }

    public SharpenFilter(float sharpness) {
        super(GPUImageSharpenFilter.SHARPEN_VERTEX_SHADER, GPUImageSharpenFilter.SHARPEN_FRAGMENT_SHADER);
        setSharpness(sharpness);
    }

    public void setSharpness(float sharpness) {
        setParameter("sharpness", sharpness);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // A zero or negative size is skipped so the division never runs on it; a 1000-pixel-wide
        // output gives a step of 0.001.
        if (width > 0 && height > 0) {
            setParameter("imageWidthFactor", 1.0f / width);
            setParameter("imageHeightFactor", 1.0f / height);
        }
    }
}

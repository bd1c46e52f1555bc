package com.meltavex.filter.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;

/**
 * Soft light blend of the second texture over the input; GPUImage's soft light shader.
 */
public class SoftLightBlendFilter extends TwoInputFilter {

    /**
     * The second texture comes through setBitmap or setSecondTexture.
     */
    public SoftLightBlendFilter() {
        super(GPUImageSoftLightBlendFilter.SOFT_LIGHT_BLEND_FRAGMENT_SHADER);
    }
}

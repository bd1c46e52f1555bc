package com.meltavex.filter.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;

/**
 * Overlay blend of the second texture over the input; GPUImage's overlay shader.
 */
public class OverlayBlendFilter extends TwoInputFilter {

    /**
     * The second texture comes through setBitmap or setSecondTexture.
     */
    public OverlayBlendFilter() {
        super(GPUImageOverlayBlendFilter.OVERLAY_BLEND_FRAGMENT_SHADER);
    }
}

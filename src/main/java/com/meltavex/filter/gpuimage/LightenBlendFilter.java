package com.meltavex.filter.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLightenBlendFilter;

/**
 * Lighten blend: the lighter of the input and the second texture; GPUImage's lighten shader.
 */
public class LightenBlendFilter extends TwoInputFilter {

    public LightenBlendFilter() {
        // Only the shader string is taken; the second texture comes through TwoInputFilter.
        super(GPUImageLightenBlendFilter.LIGHTEN_BLEND_FRAGMENT_SHADER);
    }
}

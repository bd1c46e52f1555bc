package com.meltavex.filter.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminanceThresholdFilter;

/**
 * Black and white by luminance against a threshold of 0.5; GPUImage's luminance threshold shader.
 */
public class ThresholdFilter extends BaseFilter {

    public ThresholdFilter() {
        super(GPUImageLuminanceThresholdFilter.LUMINANCE_THRESHOLD_FRAGMENT_SHADER);
        // Pixels with luminance below 0.5 turn black and the rest turn white.
        setParameter("threshold", 0.5f);
    }
}

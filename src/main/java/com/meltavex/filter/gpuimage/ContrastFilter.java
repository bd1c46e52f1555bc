package com.meltavex.filter.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;

/**
 * Contrast about mid grey by a factor (1 keeps the image); GPUImage's contrast shader.
 */
public class ContrastFilter extends BaseFilter {

    public ContrastFilter() {
        super(GPUImageContrastFilter.CONTRAST_FRAGMENT_SHADER);
        // GPUImage's shader reads the uniform "contrast"; 1 leaves the image unchanged.
        setContrast(1.0f);
    }

    public void setContrast(float contrast) {
        setParameter("contrast", contrast);
    }
}

package com.meltavex.filter.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * Saturation change by a relative amount: 0 keeps the image, -1 gives grey, 0.2 is 20% more
 * saturated (GPUImage's saturation shader).
 */
public class SaturationFilter extends BaseFilter {

    public SaturationFilter() {
        super(GPUImageSaturationFilter.SATURATION_FRAGMENT_SHADER);
        setSaturation(0.0f);
    }

    public void setSaturation(float saturation) {
        // GPUImage's shader treats 1 as unchanged, so the relative amount is offset by one: 0.2
        // sends 1.2, and -1 sends 0.
        setParameter("saturation", 1.0f + saturation);
    }
}

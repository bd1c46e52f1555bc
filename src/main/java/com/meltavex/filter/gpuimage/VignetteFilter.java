package com.meltavex.filter.gpuimage;

import android.graphics.PointF;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Dark corners (GPUImage's vignette shader): the level is the distance from the centre where the
 * corners are fully dark, from 3.0 (none) down to about 0.7 (strong); darkening starts at 0.4 of
 * it.
 */
public class VignetteFilter extends BaseFilter {

    public VignetteFilter(float level) {
        super(GPUImageVignetteFilter.VIGNETTING_FRAGMENT_SHADER);
        PointF center = new PointF(0.5f, 0.5f);
        setParameter("vignetteCenter", center.x, center.y);
        setParameter("vignetteColor", 0.0f, 0.0f, 0.0f);
        // For example, level 1.0 starts darkening at 0.4 and is fully dark at 1.0. Level 3.0
        // starts at 1.2, beyond the corners, which lie about 0.71 from the centre.
        setParameter("vignetteStart", level * 0.4f);
        setParameter("vignetteEnd", level);
    }
}

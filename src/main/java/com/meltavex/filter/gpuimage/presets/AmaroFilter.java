package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.filters.BlackboardOverlayFilter;

/**
 * Amaro: the blackboard, overlay map and amaro map of BlackboardOverlayFilter.
 */
public class AmaroFilter extends BlackboardOverlayFilter {
    /**
     * Its behaviour is BlackboardOverlayFilter's, unchanged.
     */
    public AmaroFilter() {
        super();
    }
}

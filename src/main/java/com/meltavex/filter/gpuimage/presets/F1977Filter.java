package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.filters.MapBlowoutFilter;

/**
 * 1977: the map and radial blowout of MapBlowoutFilter.
 */
public class F1977Filter extends MapBlowoutFilter {
    public F1977Filter() {
        // Its behaviour is MapBlowoutFilter's, unchanged.
        super();
    }
}

package com.meltavex.filter.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

/**
 * Colour lookup through a 512x512 lookup table image (64 squares of 64x64); GPUImage's lookup
 * shader at full intensity.
 */
public class MapLookupFilter extends TwoInputFilter {

    public MapLookupFilter() {
        super(GPUImageLookupFilter.LOOKUP_FRAGMENT_SHADER);
        // Intensity 1 gives the full table colour; lower values mix back toward the input.
        setParameter("intensity", 1.0f);
    }
}

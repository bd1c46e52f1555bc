package com.meltavex.filter.gpuimage;

/**
 * Tone curves from a curve file, applied in full.
 */
public class ToneCurveFilter extends CurveFilter {
    /**
     * All behaviour comes from CurveFilter.
     */
    public ToneCurveFilter() {
        super();
    }
}

package com.meltavex.filter.gpuimage;

/**
 * Tone curves from a curve file, mixed with the input by the mix (0 keeps the input, 1 is the
 * full curve, the default).
 */
public class MixedCurveFilter extends CurveFilter {
    public MixedCurveFilter() {
        super();
    }

    /**
     * The value goes straight to mixturePercent; 0.5 mixes in half the curve.
     */
    public void setMix(float mix) {
        setParameter("mixturePercent", mix);
    }
}

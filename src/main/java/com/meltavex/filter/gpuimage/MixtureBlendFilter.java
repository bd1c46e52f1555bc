package com.meltavex.filter.gpuimage;

/**
 * A blend of the input with a lookup texture, weighted by mixturePercent.
 */
public class MixtureBlendFilter extends MixtureFilter {
    /**
     * The shader must declare mixturePercent; without a call it stays 1, the full blend.
     */
    public MixtureBlendFilter(String fragmentShader) {
        super(fragmentShader);
    }
}

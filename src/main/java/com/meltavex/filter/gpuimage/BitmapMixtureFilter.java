package com.meltavex.filter.gpuimage;

/**
 * A mixture filter whose second texture is a bitmap the caller has already decoded.
 */
public class BitmapMixtureFilter extends MixtureFilter {
    /**
     * Uses the fragment shader as given and adds no uniforms of its own.
     */
    public BitmapMixtureFilter(String fragmentShader) {
        super(fragmentShader);
    }
}

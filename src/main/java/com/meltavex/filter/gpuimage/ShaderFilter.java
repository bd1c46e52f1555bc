package com.meltavex.filter.gpuimage;

/**
 * A single-pass filter with its own vertex and fragment shader.
 */
public class ShaderFilter extends BaseFilter {
    /**
     * Both shaders are used as given; no uniforms are set here.
     */
    public ShaderFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}

/*
 * Multiplies each pixel's RGB by the alpha of the second texture at the same coordinate, so mask
 * alpha 0 gives black, and writes a fixed output alpha of 0.7.
 */
package com.meltavex.filter.gpuimage;

/**
 * 通过mask图进行混合
 * 
 *
 */
public class MaskBlendFilter extends TwoInputFilter {
    public MaskBlendFilter() {
        super("precision lowp float;" +
            "varying highp vec2 textureCoordinate;" +
            "uniform sampler2D inputImageTexture;" +
            "uniform sampler2D inputImageTexture2;" +
            "void main()" +
            "{" +
            "   vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;" +
            "   vec3 mask = vec3(texture2D(inputImageTexture2, textureCoordinate).a);" +
            "   texel = texel * mask;" +
            "   gl_FragColor = vec4(texel, 0.7);" +
            "}");
    }
}

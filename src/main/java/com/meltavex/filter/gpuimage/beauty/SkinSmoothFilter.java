/*
 * Smooths only skin. The input is expected to carry a skin mask in alpha, such as
 * SkinDetectFilter's output. Each pixel is blurred from four samples four texels away and mixed
 * toward that blur by its alpha. The output alpha is forced to 1, so the mask does not reach later
 * passes.
 */
package com.meltavex.filter.gpuimage.beauty;

import com.meltavex.filter.gpuimage.BaseFilter;

/**
 * Skin smoothing: blurs (over 4 pixels of a w x h image) where the alpha channel marks skin; the
 * alpha is set back to 1.
 */
public class SkinSmoothFilter extends BaseFilter {

    /**
     * In the blur the four neighbours weigh 1/8 each and the centre 4/8. Alpha 1 takes the blur
     * fully, and alpha 0 keeps the pixel.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float texelWidth;\n" +
            "uniform highp float texelHeight;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp vec2 dx = vec2(texelWidth * 4.0, 0.0);\n" +
            "    highp vec2 dy = vec2(0.0, texelHeight * 4.0);\n" +
            "    lowp vec3 blurred = (texture2D(inputImageTexture, textureCoordinate + dx).rgb\n" +
            "        + texture2D(inputImageTexture, textureCoordinate - dx).rgb\n" +
            "        + texture2D(inputImageTexture, textureCoordinate + dy).rgb\n" +
            "        + texture2D(inputImageTexture, textureCoordinate - dy).rgb\n" +
            "        + 4.0 * color.rgb) / 8.0;\n" +
            "    gl_FragColor = vec4(mix(color.rgb, blurred, color.a), 1.0);\n" +
            "}\n";

    /**
     * setTexelSize supplies texelWidth and texelHeight, which fix the 4-texel sampling distance.
     */
    public SkinSmoothFilter(int width, int height) {
        super(SHADER);
        setTexelSize(width, height);
    }
}

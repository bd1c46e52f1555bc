/*
 * Sharpens by pushing each pixel away from a local blur. The shader averages four samples two
 * texels away with four times the centre pixel, then mixes from that blur toward the original by
 * amount; values past 1 carry the result beyond the original. The constructor sets amount to 1, so
 * an unchanged filter gives back the image.
 */
package com.meltavex.filter.gpuimage;

/**
 * Unsharp mask: the image is pushed away from a blurred copy; an amount of 1 keeps it, 1.3
 * sharpens by 30%.
 */
public class UnsharpMaskFilter extends BaseFilter {

    /**
     * mix(blurred, color, amount) is blurred + (color - blurred) * amount: for amount 1.3, a pixel
     * at 0.6 against a blur of 0.5 becomes 0.63. The result is clamped to 0..1 and alpha passes
     * through.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float texelWidth;\n" +
            "uniform highp float texelHeight;\n" +
            "uniform lowp float amount;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp vec2 dx = vec2(texelWidth * 2.0, 0.0);\n" +
            "    highp vec2 dy = vec2(0.0, texelHeight * 2.0);\n" +
            "    lowp vec3 blurred = (texture2D(inputImageTexture, textureCoordinate + dx).rgb\n" +
            "        + texture2D(inputImageTexture, textureCoordinate - dx).rgb\n" +
            "        + texture2D(inputImageTexture, textureCoordinate + dy).rgb\n" +
            "        + texture2D(inputImageTexture, textureCoordinate - dy).rgb\n" +
            "        + 4.0 * color.rgb) / 8.0;\n" +
            "    gl_FragColor = vec4(clamp(mix(blurred, color.rgb, amount), 0.0, 1.0), color.a);\n" +
            "}\n";

    public UnsharpMaskFilter() {
        super(SHADER);
        setAmount(1.0f);
    }

    /**
     * Amount is the shader's mix factor: 0 gives the plain blur, 1 the input, and values above 1
     * sharpen.
     */
    public void setAmount(float amount) {
        setParameter("amount", amount);
    }
}

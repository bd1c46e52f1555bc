/*
 * Adds per-pixel grain. The shader turns each pixel's integer position into a pseudo-random value
 * from -0.5 to 0.5, scales it by grain and 0.3, adds it equally to red, green and blue, clamps the
 * result, and keeps alpha.
 */
package com.meltavex.filter.gpuimage;

/**
 * Film grain: random noise per pixel of a w x h image, by the amount (0..1).
 */
public class GrainFilter extends BaseFilter {

    /**
     * Example: at grain 1 a channel moves by at most 0.15, and at grain 0.5 a grey of 0.5 stays
     * within 0.425 to 0.575. Dividing by the texel sizes and flooring gives one noise value per
     * whole pixel.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float texelWidth;\n" +
            "uniform highp float texelHeight;\n" +
            "uniform lowp float grain;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp vec2 pixel = floor(textureCoordinate / vec2(texelWidth, texelHeight));\n" +
            "    highp float noise = fract(sin(dot(pixel, vec2(12.9898, 78.233))) * 43758.5453) - 0.5;\n" +
            "    gl_FragColor = vec4(clamp(color.rgb + vec3(noise * grain * 0.3), 0.0, 1.0), color.a);\n" +
            "}\n";

    public GrainFilter(float grain, int width, int height) {
        super(SHADER);
        setTexelSize(width, height);
        setParameter("grain", grain);
    }
}

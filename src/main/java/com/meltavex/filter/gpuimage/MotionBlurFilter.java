/*
 * Averages nine equally weighted samples on a line through each pixel, from -4 to +4 steps, where
 * one step is blurSize texels along the angle.
 */
package com.meltavex.filter.gpuimage;

/**
 * Motion blur: nine samples along a direction (degrees), spaced by the intensity in pixels of a w
 * x h image.
 */
public class MotionBlurFilter extends BaseFilter {

    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float texelWidth;\n" +
            "uniform highp float texelHeight;\n" +
            "uniform highp float blurSize;\n" +
            "uniform highp float angle;\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec2 step = vec2(cos(angle) * texelWidth, sin(angle) * texelHeight) * blurSize;\n" +
            "    lowp vec4 sum = vec4(0.0);\n" +
            "    for (int i = -4; i <= 4; i++) {\n" +
            "        sum += texture2D(inputImageTexture, textureCoordinate + step * float(i));\n" +
            "    }\n" +
            "    gl_FragColor = sum / 9.0;\n" +
            "}\n";

    /**
     * The angle is given in degrees and converted to radians, because the shader's cos and sin
     * take radians. Example: at angle 90 the step is purely vertical, and with blurSize 2 the
     * samples span 16 texels.
     */
    public MotionBlurFilter(int width, int height, float intensity, float angle) {
        super(SHADER);
        setTexelSize(width, height);
        setParameter("blurSize", intensity);
        setParameter("angle", (float) Math.toRadians(angle));
    }
}

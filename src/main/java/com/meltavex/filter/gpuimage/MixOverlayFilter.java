/*
 * Overlay blend. Where a base channel is below 0.5 the shader multiplies, 2·base·overlay;
 * otherwise it screens, 1 − 2(1−base)(1−overlay). The result is mixed with the base by overlay
 * alpha times mixturePercent, and the base alpha is kept.
 */
package com.meltavex.filter.gpuimage;

/**
 * Overlay blend of the second texture over the input, mixed in by mixturePercent.
 */
public class MixOverlayFilter extends MixtureFilter {

    /**
     * Example: base 0.25 with overlay 0.5 gives 0.25, and base 0.75 with overlay 0.5 gives 0.75,
     * so a mid-grey overlay leaves the image unchanged. A base of exactly 0.5 takes the screen
     * branch.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float mixturePercent;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    lowp vec3 low = 2.0 * base.rgb * overlay.rgb;\n" +
            "    lowp vec3 high = 1.0 - 2.0 * (1.0 - base.rgb) * (1.0 - overlay.rgb);\n" +
            "    lowp vec3 blended = mix(low, high, step(0.5, base.rgb));\n" +
            "    gl_FragColor = vec4(mix(base.rgb, blended, overlay.a * mixturePercent), base.a);\n" +
            "}\n";

    public MixOverlayFilter() {
        super(SHADER);
    }
}

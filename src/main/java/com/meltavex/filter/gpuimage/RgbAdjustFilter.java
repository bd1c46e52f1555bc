/*
 * Shifts each channel by amounts given in 0..255 levels, weighted by the pixel's luminance. Shadow
 * shifts fade out towards mid-grey, midtone shifts peak at mid-grey, and brightness applies
 * everywhere. All values are fixed at construction.
 */
package com.meltavex.filter.gpuimage;

/**
 * Channel shifts in levels out of 255: red, green and blue in the shadows, then in the midtones,
 * then an overall brightness shift.
 */
public class RgbAdjustFilter extends BaseFilter {

    /**
     * Example: at luminance 0.25 the shadow weight is 1 - smoothstep(0, 0.5, 0.25) = 0.5 and the
     * mid weight is 1 - 0.25 × 2 = 0.5, so a shadow red of 20 and a mid red of 10 add (10 + 5) /
     * 255 to red.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "const lowp vec3 luma = vec3(0.2125, 0.7154, 0.0721);\n" +
            "uniform mediump vec3 shadowShift;\n" +
            "uniform mediump vec3 midShift;\n" +
            "uniform mediump float brightness;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp float l = dot(color.rgb, luma);\n" +
            "    lowp float shadowWeight = 1.0 - smoothstep(0.0, 0.5, l);\n" +
            "    lowp float midWeight = 1.0 - abs(l - 0.5) * 2.0;\n" +
            "    lowp vec3 result = color.rgb + (shadowShift * shadowWeight + midShift * midWeight + vec3(brightness)) / 255.0;\n" +
            "    gl_FragColor = vec4(clamp(result, 0.0, 1.0), color.a);\n" +
            "}\n";

    public RgbAdjustFilter(float shadowRed, float shadowGreen, float shadowBlue, float midRed, float midGreen, float midBlue, float brightness) {
        super(SHADER);
        setParameter("shadowShift", shadowRed, shadowGreen, shadowBlue);
        setParameter("midShift", midRed, midGreen, midBlue);
        setParameter("brightness", brightness);
    }
}

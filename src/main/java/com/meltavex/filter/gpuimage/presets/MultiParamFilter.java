/*
 * Adjusts the image in one pass, in a fixed order. First come brightness, contrast around 0.5,
 * saturation around luminance, and warmth as a red/blue shift. Then shadows are lifted and
 * highlights pulled down, weighted by the adjusted luminance, and shadow and highlight tints
 * follow, with one clamp at the end. Each setter writes one uniform, and the constructor sets
 * every uniform to a neutral value, so parameters left unset do not change the image.
 */
package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.BaseFilter;

/**
 * The photo-tool adjustments in one pass: brightness, contrast and saturation (-1..1, 0 keeps),
 * warmth (-1..1, positive warmer), highlights (1 keeps, down to 0.5 darker), shadows (0 keeps, up
 * to 0.6 lighter), and shadow and highlight tints (an RGB colour from 0 to 1, by an intensity from
 * 0 to 1).
 */
public class MultiParamFilter extends BaseFilter {

    /**
     * Brightness 0.3 adds 0.15, and contrast 0.5 maps 0.7 to 0.8. The shadow weight is 1 at black
     * and falls to 0 at luminance 0.5; the highlight weight is 0 at 0.5 and rises to 1 at white,
     * so the two never overlap. A tint colour of 0.5 times 2 is 1, leaving c unchanged. Clamping
     * happens only at the end, so values may leave 0..1 in between.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "const lowp vec3 luma = vec3(0.2125, 0.7154, 0.0721);\n" +
            "uniform lowp float brightness;\n" +
            "uniform lowp float contrast;\n" +
            "uniform lowp float saturation;\n" +
            "uniform lowp float warmth;\n" +
            "uniform lowp float highlights;\n" +
            "uniform lowp float shadows;\n" +
            "uniform lowp float shadowTintIntensity;\n" +
            "uniform lowp vec3 shadowTintColor;\n" +
            "uniform lowp float highlightTintIntensity;\n" +
            "uniform lowp vec3 highlightTintColor;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 c = color.rgb + vec3(brightness * 0.5);\n" +
            "    c = (c - 0.5) * (1.0 + contrast) + 0.5;\n" +
            "    lowp float l = dot(c, luma);\n" +
            "    c = mix(vec3(l), c, 1.0 + saturation);\n" +
            "    c += vec3(warmth, 0.0, -warmth) * 0.1;\n" +
            "    l = clamp(dot(c, luma), 0.0, 1.0);\n" +
            "    lowp float shadowWeight = 1.0 - smoothstep(0.0, 0.5, l);\n" +
            "    lowp float highlightWeight = smoothstep(0.5, 1.0, l);\n" +
            "    c += vec3(shadows * shadowWeight);\n" +
            "    c -= vec3((1.0 - highlights) * highlightWeight);\n" +
            "    c = mix(c, c * shadowTintColor * 2.0, shadowTintIntensity * shadowWeight);\n" +
            "    c = mix(c, c * highlightTintColor * 2.0, highlightTintIntensity * highlightWeight);\n" +
            "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n" +
            "}\n";

    /**
     * Neutral defaults: highlights 1 subtracts nothing because 1 - highlights is 0, tint colours
     * of 0.5 give a factor of 1, and zero intensities switch the tints off.
     */
    public MultiParamFilter() {
        super(SHADER);
        setBrightness(0.0f);
        setContrast(0.0f);
        setSaturation(0.0f);
        setWarmth(0.0f);
        setHighlights(1.0f);
        setShadows(0.0f);
        setShadowTintIntensity(0.0f);
        setShadowTintColor(new float[]{0.5f, 0.5f, 0.5f});
        setHighlightTintIntensity(0.0f);
        setHighlightTintColor(new float[]{0.5f, 0.5f, 0.5f});
    }

    /**
     * Brightness is halved in the shader, so 1 adds 0.5 to every channel.
     */
    public void setBrightness(float brightness) {
        setParameter("brightness", brightness);
    }

    public void setContrast(float contrast) {
        setParameter("contrast", contrast);
    }

    /**
     * At -1 the colour becomes its grey luminance; at 1 its distance from grey doubles.
     */
    public void setSaturation(float saturation) {
        setParameter("saturation", saturation);
    }

    /**
     * Warmth 1 adds 0.1 to red and takes 0.1 from blue.
     */
    public void setWarmth(float warmth) {
        setParameter("warmth", warmth);
    }

    /**
     * Subtracts (1 - highlights) times the highlight weight, so 0.5 removes up to 0.5 at white.
     */
    public void setHighlights(float highlights) {
        setParameter("highlights", highlights);
    }

    /**
     * Adds shadows times the shadow weight, so 0.6 lifts black by 0.6.
     */
    public void setShadows(float shadows) {
        setParameter("shadows", shadows);
    }

    public void setShadowTintIntensity(float intensity) {
        setParameter("shadowTintIntensity", intensity);
    }

    /**
     * The array needs at least three entries. At full intensity each shadow channel is multiplied
     * by 2 * rgb, so 1 doubles it and 0 removes it.
     */
    public void setShadowTintColor(float[] rgb) {
        setParameter("shadowTintColor", rgb[0], rgb[1], rgb[2]);
    }

    public void setHighlightTintIntensity(float intensity) {
        setParameter("highlightTintIntensity", intensity);
    }

    public void setHighlightTintColor(float[] rgb) {
        setParameter("highlightTintColor", rgb[0], rgb[1], rgb[2]);
    }
}

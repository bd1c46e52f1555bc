package com.meltavex.filter.gpuimage.presets;

/**
 * The GLSL pieces that the chain presets' fragment shaders share: the input declarations for two
 * to six textures and the helper functions.
 */
final class PresetShaders {

    private PresetShaders() {
    }

    /**
     * Each INPUTS_n extends the previous one, so texture n is always declared together with
     * coordinate n and the numbering never skips.
     */
    static final String INPUTS_2 =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture2;\n";

    static final String INPUTS_3 = INPUTS_2 +
            "varying highp vec2 textureCoordinate3;\n" +
            "uniform sampler2D inputImageTexture3;\n";

    static final String INPUTS_4 = INPUTS_3 +
            "varying highp vec2 textureCoordinate4;\n" +
            "uniform sampler2D inputImageTexture4;\n";

    static final String INPUTS_5 = INPUTS_4 +
            "varying highp vec2 textureCoordinate5;\n" +
            "uniform sampler2D inputImageTexture5;\n";

    static final String INPUTS_6 = INPUTS_5 +
            "varying highp vec2 textureCoordinate6;\n" +
            "uniform sampler2D inputImageTexture6;\n";

    /**
     * The weights sum to 1.0, so white has luminance 1 and a gradient lookup at x = luminance
     * spans the whole map from left to right.
     */
    static final String LUMA =
            "const lowp vec3 luma = vec3(0.2125, 0.7154, 0.0721);\n";

    /** Each channel through its row of a map (red, green and blue rows). */
    static final String MAP_CHANNELS =
            "lowp vec3 mapChannels(sampler2D map, lowp vec3 c)\n" +
            "{\n" +
            "    return vec3(texture2D(map, vec2(c.r, 0.16666)).r,\n" +
            "        texture2D(map, vec2(c.g, 0.5)).g,\n" +
            "        texture2D(map, vec2(c.b, 0.83333)).b);\n" +
            "}\n";

    /** The overlay and soft light blends. */
    static final String BLENDS =
            "lowp vec3 overlay(lowp vec3 base, lowp vec3 o)\n" +
            "{\n" +
            "    return mix(2.0 * base * o, 1.0 - 2.0 * (1.0 - base) * (1.0 - o), step(0.5, base));\n" +
            "}\n" +
            "lowp vec3 softLight(lowp vec3 base, lowp vec3 o)\n" +
            "{\n" +
            "    return base * (o + (1.0 - o) * base) * (1.0 - o) + o * (1.0 - (1.0 - o) * (1.0 - base));\n" +
            "}\n";

    /** The vignette map's brightness at a point, by its distance from the centre. */
    static final String VIGNETTE_AT =
            "lowp float vignetteAt(sampler2D map, highp vec2 tc)\n" +
            "{\n" +
            "    highp vec2 d = tc - 0.5;\n" +
            "    return texture2D(map, vec2(clamp(sqrt(dot(d, d)) * 1.4142, 0.0, 1.0), 0.5)).r;\n" +
            "}\n";
}

/*
 * Six-input preset. It multiplies by the second texture, maps the channels, and mixes 20% toward a
 * gradient colour looked up by luminance. It then soft-light blends two further textures at 30%
 * and 20%. Its five textures are not loaded in this class.
 */
package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.SixInputFilter;

/**
 * Hefe: edge burn, the map, a gradient map by luminance, a soft light texture and a metal texture.
 */
public class HefeFilter extends SixInputFilter {

    /**
     * The gradient texture is read at x = luminance and y = 0.5, so it acts as a one-dimensional
     * colour ramp. The input alpha passes through.
     */
    static final String SHADER =
            PresetShaders.INPUTS_6 + PresetShaders.LUMA + PresetShaders.MAP_CHANNELS + PresetShaders.BLENDS +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 c = color.rgb * texture2D(inputImageTexture2, textureCoordinate2).rgb;\n" +
            "    c = mapChannels(inputImageTexture3, c);\n" +
            "    lowp vec3 g = texture2D(inputImageTexture4, vec2(dot(c, luma), 0.5)).rgb;\n" +
            "    c = mix(c, g, 0.2);\n" +
            "    c = mix(c, softLight(c, texture2D(inputImageTexture5, textureCoordinate5).rgb), 0.3);\n" +
            "    c = mix(c, softLight(c, texture2D(inputImageTexture6, textureCoordinate6).rgb), 0.2);\n" +
            "    gl_FragColor = vec4(c, color.a);\n" +
            "}\n";

    public HefeFilter() {
        super(SHADER);
    }
}

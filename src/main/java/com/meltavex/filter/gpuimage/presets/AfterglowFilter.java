/*
 * Six-input preset: the image goes through a channel map, then an overlay blend at half the
 * overlay texture's alpha, then a blowout multiply controlled by the vignette, then a final
 * channel map. The class loads no textures itself; EarlybirdFilter supplies the five through
 * setBitmaps.
 */
package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.SixInputFilter;

/**
 * Afterglow: the curves map, an overlay map, the vignette map, a blowout and the final map.
 */
public class AfterglowFilter extends SixInputFilter {

    /**
     * Where v is 1 the colour is kept; where v is 0 it is multiplied by the blowout texture. The
     * input alpha is kept.
     */
    static final String SHADER =
            PresetShaders.INPUTS_6 + PresetShaders.MAP_CHANNELS + PresetShaders.BLENDS + PresetShaders.VIGNETTE_AT +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 c = mapChannels(inputImageTexture2, color.rgb);\n" +
            "    lowp vec4 o = texture2D(inputImageTexture3, textureCoordinate3);\n" +
            "    c = mix(c, overlay(c, o.rgb), o.a * 0.5);\n" +
            "    lowp float v = vignetteAt(inputImageTexture4, textureCoordinate);\n" +
            "    lowp vec3 blowout = texture2D(inputImageTexture5, textureCoordinate5).rgb;\n" +
            "    c = mix(c * blowout, c, v);\n" +
            "    gl_FragColor = vec4(mapChannels(inputImageTexture6, c), color.a);\n" +
            "}\n";

    public AfterglowFilter() {
        super(SHADER);
    }
}

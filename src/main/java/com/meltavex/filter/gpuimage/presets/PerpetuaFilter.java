/*
 * Builds a three-input filter: a map texture overlays the image, weighted by its alpha, then the
 * vignette map scales the result.
 */
package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.ThreeInputFilter;

/**
 * Perpetua: an overlay map laid over the image by overlay blend, then the vignette map.
 */
public class PerpetuaFilter extends ThreeInputFilter {

    /**
     * Where o.a is 0 the colour is unchanged; for base 0.25 and o 0.5, overlay gives 2*0.25*0.5 =
     * 0.25.
     */
    static final String SHADER =
            PresetShaders.INPUTS_3 + PresetShaders.BLENDS + PresetShaders.VIGNETTE_AT +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 o = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    lowp vec3 c = mix(color.rgb, overlay(color.rgb, o.rgb), o.a);\n" +
            "    gl_FragColor = vec4(c * vignetteAt(inputImageTexture3, textureCoordinate), color.a);\n" +
            "}\n";

    public PerpetuaFilter() {
        super(SHADER);
    }
}

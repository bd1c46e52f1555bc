package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.TwoInputFilter;

/**
 * Darkens towards the corners by a vignette map: the map's red channel along x gives the
 * brightness at that distance from the centre.
 */
public class VignetteMapFilter extends TwoInputFilter {

    /**
     * vignetteAt scales the distance from the centre by 1.4142, so a corner (distance 0.7071)
     * reads x = 1 and an edge midpoint reads about 0.71.
     */
    static final String SHADER =
            PresetShaders.INPUTS_2 + PresetShaders.VIGNETTE_AT +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(color.rgb * vignetteAt(inputImageTexture2, textureCoordinate), color.a);\n" +
            "}\n";

    public VignetteMapFilter() {
        super(SHADER);
    }
}

package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.ThreeInputFilter;

/**
 * Valencia: each channel through its row of the map, then a light tint from the gradient map by
 * luminance.
 */
public class ValenciaFilter extends ThreeInputFilter {

    /**
     * The gradient is looked up by the luminance of the mapped colour and mixed in at 20%, keeping
     * 80% of the mapped colour.
     */
    static final String SHADER =
            PresetShaders.INPUTS_3 + PresetShaders.LUMA + PresetShaders.MAP_CHANNELS +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 c = mapChannels(inputImageTexture2, color.rgb);\n" +
            "    lowp vec3 g = texture2D(inputImageTexture3, vec2(dot(c, luma), 0.5)).rgb;\n" +
            "    gl_FragColor = vec4(mix(c, g, 0.2), color.a);\n" +
            "}\n";

    public ValenciaFilter() {
        super(SHADER);
    }
}

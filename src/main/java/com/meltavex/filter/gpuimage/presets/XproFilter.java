package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.ThreeInputFilter;

/**
 * X-Pro: each channel through its row of the map, then darkened towards the corners by the
 * vignette map.
 */
public class XproFilter extends ThreeInputFilter {

    /**
     * The channel map applies first, and the vignette scales its result. The vignette uses
     * textureCoordinate, so it follows the image position.
     */
    static final String SHADER =
            PresetShaders.INPUTS_3 + PresetShaders.MAP_CHANNELS + PresetShaders.VIGNETTE_AT +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 c = mapChannels(inputImageTexture2, color.rgb);\n" +
            "    gl_FragColor = vec4(c * vignetteAt(inputImageTexture3, textureCoordinate), color.a);\n" +
            "}\n";

    public XproFilter() {
        super(SHADER);
    }
}

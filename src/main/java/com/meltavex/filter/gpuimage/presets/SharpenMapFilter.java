package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.FourInputFilter;

/**
 * A background texture indexes an overlay lookup per channel (x from the background, y from the
 * channel), then each channel goes through its row of the map.
 */
public class SharpenMapFilter extends FourInputFilter {

    /**
     * Lookup x comes from the background channel and y from the image channel: background red 0.2
     * with image red 0.7 reads (0.2, 0.7). The map comes after the lookup, and alpha passes
     * through.
     */
    static final String SHADER =
            PresetShaders.INPUTS_4 + PresetShaders.MAP_CHANNELS +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 texel = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 bb = texture2D(inputImageTexture2, textureCoordinate2).rgb;\n" +
            "    texel.r = texture2D(inputImageTexture3, vec2(bb.r, texel.r)).r;\n" +
            "    texel.g = texture2D(inputImageTexture3, vec2(bb.g, texel.g)).g;\n" +
            "    texel.b = texture2D(inputImageTexture3, vec2(bb.b, texel.b)).b;\n" +
            "    gl_FragColor = vec4(mapChannels(inputImageTexture4, texel.rgb), texel.a);\n" +
            "}\n";

    public SharpenMapFilter() {
        super(SHADER);
    }
}

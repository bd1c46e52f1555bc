/*
 * Builds a six-input filter that applies, in order, the vignette, two 30% soft light blends, a
 * multiply by the fifth texture and the sixth texture's channel map.
 */
package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.SixInputFilter;

/**
 * Sutro: vignette, a metal texture by soft light, an extra soft light texture, edge burn and the
 * curves map.
 */
public class SutroFilter extends SixInputFilter {

    /**
     * vignetteAt scales the distance from the centre by 1.4142, so the centre reads the map at x 0
     * and a corner, 0.7071 away, at x 1.
     */
    static final String SHADER =
            PresetShaders.INPUTS_6 + PresetShaders.MAP_CHANNELS + PresetShaders.BLENDS + PresetShaders.VIGNETTE_AT +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 c = color.rgb * vignetteAt(inputImageTexture2, textureCoordinate);\n" +
            "    lowp vec3 metal = texture2D(inputImageTexture3, textureCoordinate3).rgb;\n" +
            "    c = mix(c, softLight(c, metal), 0.3);\n" +
            "    lowp vec3 soft = texture2D(inputImageTexture4, textureCoordinate4).rgb;\n" +
            "    c = mix(c, softLight(c, soft), 0.3);\n" +
            "    c *= texture2D(inputImageTexture5, textureCoordinate5).rgb;\n" +
            "    gl_FragColor = vec4(mapChannels(inputImageTexture6, c), color.a);\n" +
            "}\n";

    public SutroFilter() {
        super(SHADER);
    }
}

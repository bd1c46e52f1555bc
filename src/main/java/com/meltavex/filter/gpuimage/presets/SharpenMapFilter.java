package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.FourInputFilter;

/**
 * A background texture indexes an overlay lookup per channel (x from the background, y from the
 * channel), then each channel goes through its row of the map.
 */
public class SharpenMapFilter extends FourInputFilter {

    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "varying highp vec2 textureCoordinate3;\n" +
            "uniform sampler2D inputImageTexture3;\n" +
            "varying highp vec2 textureCoordinate4;\n" +
            "uniform sampler2D inputImageTexture4;\n" +
            "lowp vec3 mapChannels(sampler2D map, lowp vec3 c)\n" +
            "{\n" +
            "    return vec3(texture2D(map, vec2(c.r, 0.16666)).r,\n" +
            "        texture2D(map, vec2(c.g, 0.5)).g,\n" +
            "        texture2D(map, vec2(c.b, 0.83333)).b);\n" +
            "}\n" +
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

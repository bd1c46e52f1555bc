package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.ThreeInputFilter;

/**
 * Valencia: each channel through its row of the map, then a light tint from the gradient map by
 * luminance.
 */
public class ValenciaFilter extends ThreeInputFilter {

    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "varying highp vec2 textureCoordinate3;\n" +
            "uniform sampler2D inputImageTexture3;\n" +
            "const lowp vec3 luma = vec3(0.2125, 0.7154, 0.0721);\n" +
            "lowp vec3 mapChannels(sampler2D map, lowp vec3 c)\n" +
            "{\n" +
            "    return vec3(texture2D(map, vec2(c.r, 0.16666)).r,\n" +
            "        texture2D(map, vec2(c.g, 0.5)).g,\n" +
            "        texture2D(map, vec2(c.b, 0.83333)).b);\n" +
            "}\n" +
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

package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.SixInputFilter;

/**
 * Hefe: edge burn, the map, a gradient map by luminance, a soft light texture and a metal texture.
 */
public class HefeFilter extends SixInputFilter {

    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "varying highp vec2 textureCoordinate3;\n" +
            "uniform sampler2D inputImageTexture3;\n" +
            "varying highp vec2 textureCoordinate4;\n" +
            "uniform sampler2D inputImageTexture4;\n" +
            "varying highp vec2 textureCoordinate5;\n" +
            "uniform sampler2D inputImageTexture5;\n" +
            "varying highp vec2 textureCoordinate6;\n" +
            "uniform sampler2D inputImageTexture6;\n" +
            "const lowp vec3 luma = vec3(0.2125, 0.7154, 0.0721);\n" +
            "lowp vec3 mapChannels(sampler2D map, lowp vec3 c)\n" +
            "{\n" +
            "    return vec3(texture2D(map, vec2(c.r, 0.16666)).r,\n" +
            "        texture2D(map, vec2(c.g, 0.5)).g,\n" +
            "        texture2D(map, vec2(c.b, 0.83333)).b);\n" +
            "}\n" +
            "lowp vec3 overlay(lowp vec3 base, lowp vec3 o)\n" +
            "{\n" +
            "    return mix(2.0 * base * o, 1.0 - 2.0 * (1.0 - base) * (1.0 - o), step(0.5, base));\n" +
            "}\n" +
            "lowp vec3 softLight(lowp vec3 base, lowp vec3 o)\n" +
            "{\n" +
            "    return base * (o + (1.0 - o) * base) * (1.0 - o) + o * (1.0 - (1.0 - o) * (1.0 - base));\n" +
            "}\n" +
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

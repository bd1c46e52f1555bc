package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.SixInputFilter;

/**
 * Sutro: vignette, a metal texture by soft light, an extra soft light texture, edge burn and the
 * curves map.
 */
public class SutroFilter extends SixInputFilter {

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
            "lowp float vignetteAt(sampler2D map, highp vec2 tc)\n" +
            "{\n" +
            "    highp vec2 d = tc - 0.5;\n" +
            "    return texture2D(map, vec2(clamp(sqrt(dot(d, d)) * 1.4142, 0.0, 1.0), 0.5)).r;\n" +
            "}\n" +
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

package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.ThreeInputFilter;

/**
 * Perpetua: an overlay map laid over the image by overlay blend, then the vignette map.
 */
public class PerpetuaFilter extends ThreeInputFilter {

    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "varying highp vec2 textureCoordinate3;\n" +
            "uniform sampler2D inputImageTexture3;\n" +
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
            "    lowp vec4 o = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    lowp vec3 c = mix(color.rgb, overlay(color.rgb, o.rgb), o.a);\n" +
            "    gl_FragColor = vec4(c * vignetteAt(inputImageTexture3, textureCoordinate), color.a);\n" +
            "}\n";

    public PerpetuaFilter() {
        super(SHADER);
    }
}

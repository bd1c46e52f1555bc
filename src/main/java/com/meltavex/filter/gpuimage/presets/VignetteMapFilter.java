package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.TwoInputFilter;

/**
 * Darkens towards the corners by a vignette map: the map's red channel along x gives the
 * brightness at that distance from the centre.
 */
public class VignetteMapFilter extends TwoInputFilter {

    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "lowp float vignetteAt(sampler2D map, highp vec2 tc)\n" +
            "{\n" +
            "    highp vec2 d = tc - 0.5;\n" +
            "    return texture2D(map, vec2(clamp(sqrt(dot(d, d)) * 1.4142, 0.0, 1.0), 0.5)).r;\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(color.rgb * vignetteAt(inputImageTexture2, textureCoordinate), color.a);\n" +
            "}\n";

    public VignetteMapFilter() {
        super(SHADER);
    }
}

package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.R;
import com.meltavex.filter.gpuimage.ThreeInputFilter;

/**
 * Walden: each channel through its row of the walden map, then the vignette map.
 */
public class WaldenFilter extends ThreeInputFilter {

    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "varying highp vec2 textureCoordinate3;\n" +
            "uniform sampler2D inputImageTexture3;\n" +
            "lowp vec3 mapChannels(sampler2D map, lowp vec3 c)\n" +
            "{\n" +
            "    return vec3(texture2D(map, vec2(c.r, 0.16666)).r,\n" +
            "        texture2D(map, vec2(c.g, 0.5)).g,\n" +
            "        texture2D(map, vec2(c.b, 0.83333)).b);\n" +
            "}\n" +
            "lowp float vignetteAt(sampler2D map, highp vec2 tc)\n" +
            "{\n" +
            "    highp vec2 d = tc - 0.5;\n" +
            "    return texture2D(map, vec2(clamp(sqrt(dot(d, d)) * 1.4142, 0.0, 1.0), 0.5)).r;\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 c = mapChannels(inputImageTexture2, color.rgb);\n" +
            "    gl_FragColor = vec4(c * vignetteAt(inputImageTexture3, textureCoordinate), color.a);\n" +
            "}\n";

    public WaldenFilter() {
        super(SHADER);
        setBitmaps(PresetBitmaps.drawable(R.drawable.waldenmap9), PresetBitmaps.drawable(R.drawable.vignettemap));
    }
}

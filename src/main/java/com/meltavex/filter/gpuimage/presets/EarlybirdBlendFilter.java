package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.R;
import com.meltavex.filter.gpuimage.TwoInputFilter;

/**
 * The second Earlybird step: the earlybird overlay map by overlay blend at half strength.
 */
public class EarlybirdBlendFilter extends TwoInputFilter {

    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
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
            "    lowp vec4 o = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    gl_FragColor = vec4(mix(color.rgb, overlay(color.rgb, o.rgb), o.a * 0.5), color.a);\n" +
            "}\n";

    public EarlybirdBlendFilter() {
        super(SHADER);
        setBitmap(PresetBitmaps.drawable(R.drawable.earlybirdoverlaymap));
    }
}

package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.FiveInputFilter;

/**
 * Maypair: a glow field screened over the image, an overlay map, a colour overlay by soft light,
 * then a light tint from the colour gradient by luminance.
 */
public class MaypairFilter extends FiveInputFilter {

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
            "const lowp vec3 luma = vec3(0.2125, 0.7154, 0.0721);\n" +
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
            "    lowp vec3 glow = texture2D(inputImageTexture2, textureCoordinate2).rgb;\n" +
            "    lowp vec3 c = 1.0 - (1.0 - color.rgb) * (1.0 - glow * 0.5);\n" +
            "    lowp vec4 o = texture2D(inputImageTexture3, textureCoordinate3);\n" +
            "    c = mix(c, overlay(c, o.rgb), o.a);\n" +
            "    lowp vec4 co = texture2D(inputImageTexture4, textureCoordinate4);\n" +
            "    c = mix(c, softLight(c, co.rgb), co.a);\n" +
            "    lowp vec3 g = texture2D(inputImageTexture5, vec2(dot(c, luma), 0.5)).rgb;\n" +
            "    gl_FragColor = vec4(mix(c, g, 0.2), color.a);\n" +
            "}\n";

    public MaypairFilter() {
        super(SHADER);
    }
}

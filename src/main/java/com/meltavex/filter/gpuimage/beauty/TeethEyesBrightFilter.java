/*
 * Lifts bright, nearly grey pixels toward white by up to 20% of their headroom. The weight grows
 * with luminance, ramping between 0.55 and 0.85, and fades out as the spread between the largest
 * and smallest channel rises from 0.1 to 0.3.
 */
package com.meltavex.filter.gpuimage.beauty;

import com.meltavex.filter.gpuimage.BaseFilter;

/**
 * Brightens the light, unsaturated parts of the face (teeth and the whites of the eyes).
 */
public class TeethEyesBrightFilter extends BaseFilter {

    /**
     * A channel at 0.8 with weight 1 becomes 0.8 + 0.2 * 0.2 = 0.84. A pixel whose channel spread
     * is 0.3 or more gets weight 0 and is unchanged.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "const lowp vec3 luma = vec3(0.2125, 0.7154, 0.0721);\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp float l = dot(color.rgb, luma);\n" +
            "    lowp float saturation = max(color.r, max(color.g, color.b)) - min(color.r, min(color.g, color.b));\n" +
            "    lowp float weight = smoothstep(0.55, 0.85, l) * (1.0 - smoothstep(0.1, 0.3, saturation));\n" +
            "    gl_FragColor = vec4(clamp(color.rgb + (1.0 - color.rgb) * 0.2 * weight, 0.0, 1.0), color.a);\n" +
            "}\n";

    public TeethEyesBrightFilter(int width, int height) {
        super(SHADER);
        setTexelSize(width, height);
    }
}

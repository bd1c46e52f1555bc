/*
 * Adds a cool-to-warm colour shift along one axis of the frame. Direction chooses the axis and its
 * sense: 0 uses y, 1 uses x, 2 uses 1 - y, 3 uses 1 - x. The no-argument constructor uses
 * direction 0.
 */
package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.BaseFilter;

/**
 * Cool to warm: the image turns from cool to warm across the frame; the direction follows the
 * device orientation (0, 1, 2, 3 for 0, 90, 180, 270 degrees).
 */
public class CoolWarmFilter extends BaseFilter {

    /**
     * Direction arrives as a float, so it is compared in half-step bands, and any value above 2.5
     * maps to 1 - x. At t = 0 red drops 0.08 and blue gains 0.08; at t = 1 red gains 0.08, green
     * 0.02 and blue drops 0.08. At t = 0.5 the shift is (0, 0.01, 0).
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float direction;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp float t = textureCoordinate.y;\n" +
            "    if (direction > 0.5 && direction < 1.5) {\n" +
            "        t = textureCoordinate.x;\n" +
            "    } else if (direction > 1.5 && direction < 2.5) {\n" +
            "        t = 1.0 - textureCoordinate.y;\n" +
            "    } else if (direction > 2.5) {\n" +
            "        t = 1.0 - textureCoordinate.x;\n" +
            "    }\n" +
            "    lowp vec3 shift = mix(vec3(-0.08, 0.0, 0.08), vec3(0.08, 0.02, -0.08), t);\n" +
            "    gl_FragColor = vec4(clamp(color.rgb + shift, 0.0, 1.0), color.a);\n" +
            "}\n";

    public CoolWarmFilter() {
        this(0);
    }

    /**
     * The integer becomes a float uniform; values under 0.5, negatives included, behave as 0.
     */
    public CoolWarmFilter(int direction) {
        super(SHADER);
        setParameter("direction", direction);
    }
}

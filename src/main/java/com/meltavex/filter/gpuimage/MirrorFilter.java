/*
 * Reflects half the image, in texture coordinates. Side 0 keeps the half with x below 0.5 and
 * mirrors it over the rest, and 1 does the same for y below 0.5. Side 2 keeps the half with x
 * above 0.5, and 3 keeps the half with y above 0.5.
 */
package com.meltavex.filter.gpuimage;

/**
 * Mirror: one half of the image reflected onto the other; the side follows the device orientation
 * (0, 1, 2, 3 for 0, 90, 180, 270 degrees).
 */
public class MirrorFilter extends BaseFilter {

    /**
     * The shader compares side against half-way thresholds, so any value above 2.5 takes the last
     * case.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float side;\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec2 c = textureCoordinate;\n" +
            "    if (side < 0.5) {\n" +
            "        c.x = c.x > 0.5 ? 1.0 - c.x : c.x;\n" +
            "    } else if (side < 1.5) {\n" +
            "        c.y = c.y > 0.5 ? 1.0 - c.y : c.y;\n" +
            "    } else if (side < 2.5) {\n" +
            "        c.x = c.x < 0.5 ? 1.0 - c.x : c.x;\n" +
            "    } else {\n" +
            "        c.y = c.y < 0.5 ? 1.0 - c.y : c.y;\n" +
            "    }\n" +
            "    gl_FragColor = texture2D(inputImageTexture, c);\n" +
            "}\n";

    public MirrorFilter(int side) {
        super(SHADER);
        setParameter("side", side);
    }
}

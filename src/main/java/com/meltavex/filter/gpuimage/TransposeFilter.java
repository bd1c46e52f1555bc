/*
 * Turns the image a quarter through the texture lookup: forward samples at (y, 1 - x), otherwise
 * at (1 - y, x), which is the inverse turn.
 */
package com.meltavex.filter.gpuimage;

/**
 * A quarter turn of the image: 1 turns it one way, 0 turns it back.
 */
public class TransposeFilter extends BaseFilter {

    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float forward;\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec2 c = forward > 0.5 ? vec2(textureCoordinate.y, 1.0 - textureCoordinate.x)\n" +
            "        : vec2(1.0 - textureCoordinate.y, textureCoordinate.x);\n" +
            "    gl_FragColor = texture2D(inputImageTexture, c);\n" +
            "}\n";

    /**
     * The shader compares with 0.5, so any int above 0 turns forward and 0 or less turns back.
     */
    public TransposeFilter(int forward) {
        super(SHADER);
        setParameter("forward", forward);
    }
}

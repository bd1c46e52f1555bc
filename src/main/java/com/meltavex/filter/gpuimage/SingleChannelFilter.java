/*
 * The fragment shader writes the sampled red value to all three colour channels and keeps alpha,
 * so a pure red pixel (1, 0, 0) comes out white.
 */
package com.meltavex.filter.gpuimage;

/**
 * A single channel: the red channel shown as grey.
 */
public class SingleChannelFilter extends BaseFilter {

    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(vec3(color.r), color.a);\n" +
            "}\n";

    public SingleChannelFilter() {
        super(SHADER);
    }
}

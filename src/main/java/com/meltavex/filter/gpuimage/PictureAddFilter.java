/*
 * Adds one amount to red, green and blue of each pixel in the fragment shader, then clamps each
 * channel to 0..1 and keeps alpha.
 */
package com.meltavex.filter.gpuimage;

/**
 * Adds a constant amount to every channel.
 */
public class PictureAddFilter extends BaseFilter {

    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float amount;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(clamp(color.rgb + vec3(amount), 0.0, 1.0), color.a);\n" +
            "}\n";

    public PictureAddFilter() {
        super(SHADER);
        // Starting at 0 leaves the image unchanged; an amount of 0.1 lifts a channel of 0.95 to
        // 1.0 after the clamp.
        setAmount(0.0f);
    }

    public void setAmount(float amount) {
        setParameter("amount", amount);
    }
}

/*
 * Fades the image by mapping black up and white down along a straight line, using the fade
 * uniform.
 */
package com.meltavex.filter.gpuimage;

/**
 * Fade: lifts the blacks and lowers the whites by the amount (0..1).
 */
public class FadeFilter extends BaseFilter {

    /**
     * With fade 1, black becomes 0.25, white becomes 0.9, and 0.5 becomes 0.25 + 0.65 * 0.5 =
     * 0.575. With fade 0, colours are unchanged.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float fade;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(mix(vec3(0.25 * fade), vec3(1.0 - 0.1 * fade), color.rgb), color.a);\n" +
            "}\n";

    public FadeFilter(float fade) {
        super(SHADER);
        setParameter("fade", fade);
    }
}

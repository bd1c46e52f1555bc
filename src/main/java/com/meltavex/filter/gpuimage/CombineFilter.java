package com.meltavex.filter.gpuimage;

/**
 * Combines the first input with the second (its motion-blurred copy in the cartoon chain): their
 * mean, capped at the upper limit.
 */
public class CombineFilter extends TwoInputFilter {

    /**
     * Each input has equal weight. Example: 0.8 and 0.4 give 0.6, or 0.5 with an upper limit of
     * 0.5. Alpha comes from the first input.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float upperLimit;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 first = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 second = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    gl_FragColor = vec4(min(mix(first.rgb, second.rgb, 0.5), vec3(upperLimit)), first.a);\n" +
            "}\n";

    public CombineFilter(float upperLimit) {
        super(SHADER);
        setParameter("upperLimit", upperLimit);
    }
}

package com.meltavex.filter.gpuimage;

/**
 * Linear tilt-shift: the first input stays sharp between the focus start and end (fractions of the
 * height) and the second (blurred) input takes over outside, over a fall-off of the blur strength.
 */
public class LinearTiltShiftFilter extends TwoInputFilter {

    /**
     * With the defaults, y from 0.4 to 0.6 is fully sharp, y up to 0.2 or from 0.8 fully blurred,
     * with smooth ramps between.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform highp float focusStart;\n" +
            "uniform highp float focusEnd;\n" +
            "uniform highp float blurStrength;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 sharp = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 blurred = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    highp float y = textureCoordinate.y;\n" +
            "    highp float blur = 1.0 - smoothstep(focusStart - blurStrength, focusStart, y)\n" +
            "        + smoothstep(focusEnd, focusEnd + blurStrength, y);\n" +
            "    gl_FragColor = mix(sharp, blurred, clamp(blur, 0.0, 1.0));\n" +
            "}\n";

    /**
     * The second input must hold the blurred image; the filter blurs nothing itself.
     */
    public LinearTiltShiftFilter() {
        super(SHADER);
        setBlurStrength(0.2f);
        setFocusStart(0.4f);
        setFocusEnd(0.6f);
    }

    public void setBlurStrength(float strength) {
        setParameter("blurStrength", strength);
    }

    /**
     * Start and end are texture y fractions from 0 to 1; start should not exceed end.
     */
    public void setFocusStart(float start) {
        setParameter("focusStart", start);
    }

    public void setFocusEnd(float end) {
        setParameter("focusEnd", end);
    }
}

package com.meltavex.filter.gpuimage;

/**
 * Contrast per channel, separately below and above mid grey: the factors for red, green and blue
 * in the darks, then in the lights (1 keeps the channel).
 */
public class ChannelContrastFilter extends BaseFilter {

    /**
     * step() selects the high factor from 0.5 upwards. Mid grey itself stays 0.5 whichever factor
     * applies. Example: red 0.75 with a high factor of 2 gives (0.25 * 2) + 0.5 = 1.0.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp vec3 lowContrast;\n" +
            "uniform lowp vec3 highContrast;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 factor = mix(lowContrast, highContrast, step(0.5, color.rgb));\n" +
            "    gl_FragColor = vec4(clamp((color.rgb - 0.5) * factor + 0.5, 0.0, 1.0), color.a);\n" +
            "}\n";

    public ChannelContrastFilter() {
        this(1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f);
    }

    public ChannelContrastFilter(float redLow, float greenLow, float blueLow, float redHigh, float greenHigh, float blueHigh) {
        super(SHADER);
        setParameter("lowContrast", redLow, greenLow, blueLow);
        setParameter("highContrast", redHigh, greenHigh, blueHigh);
    }

    /**
     * One factor for every channel, in the darks and the lights alike.
     */
    public void setContrast(float contrast) {
        setParameter("lowContrast", contrast, contrast, contrast);
        setParameter("highContrast", contrast, contrast, contrast);
    }
}

package com.meltavex.filter.gpuimage;

/**
 * Colour temperature: per-channel gains and offsets in percent (red, green, blue gains, then red,
 * green, blue offsets), then a temperature shift in levels out of 255, positive warmer (more red,
 * less blue).
 */
public class ColorTemperatureFilter extends BaseFilter {

    /**
     * Example: gain 10 multiplies by 1.1, offset 5 adds 0.05, and temperature 25.5 adds 0.1 to red
     * and takes 0.1 from blue. Clamping happens only at the end, so a value pushed over 1 by the
     * gain can still be pulled back by a negative temperature.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform mediump vec3 gain;\n" +
            "uniform mediump vec3 offset;\n" +
            "uniform mediump float temperature;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 result = color.rgb * (1.0 + gain / 100.0) + offset / 100.0;\n" +
            "    result += vec3(temperature, 0.0, -temperature) / 255.0;\n" +
            "    gl_FragColor = vec4(clamp(result, 0.0, 1.0), color.a);\n" +
            "}\n";

    public ColorTemperatureFilter(float redGain, float greenGain, float blueGain, float redOffset, float greenOffset, float blueOffset, float temperature) {
        super(SHADER);
        setParameter("gain", redGain, greenGain, blueGain);
        setParameter("offset", redOffset, greenOffset, blueOffset);
        setParameter("temperature", temperature);
    }
}

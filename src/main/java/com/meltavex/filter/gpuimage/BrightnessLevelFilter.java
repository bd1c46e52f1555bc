package com.meltavex.filter.gpuimage;

/**
 * Evens out the brightness: scales the image so that the given average level (0..1) becomes mid
 * grey.
 */
public class BrightnessLevelFilter extends BaseFilter {

    /**
     * Example: level 0.25 doubles every channel (0.5 / 0.25), and level 0.5 leaves the image
     * unchanged. Levels below 0.01 are treated as 0.01, so the shader never divides by zero.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float level;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(clamp(color.rgb * 0.5 / max(level, 0.01), 0.0, 1.0), color.a);\n" +
            "}\n";

    public BrightnessLevelFilter(float level) {
        super(SHADER);
        setParameter("level", level);
    }
}

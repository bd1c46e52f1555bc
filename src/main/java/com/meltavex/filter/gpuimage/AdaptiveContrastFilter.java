/*
 * Raises local contrast on the GPU: the shader averages each pixel with four neighbours four
 * texels away and pushes the pixel further from that average. Contrast and threshold are kept in
 * BaseFilter's parameter map and sent on every draw, while texelWidth and texelHeight follow the
 * output size.
 */
package com.meltavex.filter.gpuimage;

/**
 * Local contrast: each pixel is pushed away from the mean of its neighbourhood by the contrast
 * factor, where it differs from that mean by more than the threshold.
 */
public class AdaptiveContrastFilter extends BaseFilter {

    /**
     * Example with contrast 2 and threshold 0.5: the cutoff is 0.05, so a red of 0.6 over a mean
     * of 0.5 gives diff 0.1, step returns 1, and the result is 0.6 + 0.1 = 0.7. A smaller diff
     * leaves the channel as it is.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float texelWidth;\n" +
            "uniform highp float texelHeight;\n" +
            "uniform lowp float contrast;\n" +
            "uniform lowp float threshold;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp vec2 dx = vec2(texelWidth * 4.0, 0.0);\n" +
            "    highp vec2 dy = vec2(0.0, texelHeight * 4.0);\n" +
            "    lowp vec3 mean = (texture2D(inputImageTexture, textureCoordinate + dx).rgb\n" +
            "        + texture2D(inputImageTexture, textureCoordinate - dx).rgb\n" +
            "        + texture2D(inputImageTexture, textureCoordinate + dy).rgb\n" +
            "        + texture2D(inputImageTexture, textureCoordinate - dy).rgb\n" +
            "        + color.rgb) / 5.0;\n" +
            "    lowp vec3 diff = color.rgb - mean;\n" +
            "    lowp vec3 weight = step(vec3(threshold * 0.1), abs(diff));\n" +
            "    gl_FragColor = vec4(clamp(color.rgb + diff * (contrast - 1.0) * weight, 0.0, 1.0), color.a);\n" +
            "}\n";

    public AdaptiveContrastFilter() {
        super(SHADER);
        // Contrast 1 zeroes the (contrast - 1) term, so a new filter is a pass-through. Threshold
        // 0 makes step return 1 for every diff, so once contrast changes, every pixel is affected.
        setContrast(1.0f);
        setThreshold(0.0f);
    }

    public void setContrast(float contrast) {
        setParameter("contrast", contrast);
    }

    public void setThreshold(float threshold) {
        setParameter("threshold", threshold);
    }
}

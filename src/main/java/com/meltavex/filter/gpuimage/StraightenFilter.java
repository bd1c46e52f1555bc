/*
 * Turns the sampling coordinates about the centre after scaling x by the aspect ratio, so shapes
 * keep their proportions on non-square frames. It then divides by a zoom so the turned image still
 * covers the whole output. The aspect starts at 1 and follows the output size.
 */
package com.meltavex.filter.gpuimage;

/**
 * Straighten: turns the image by an angle in radians about its centre and enlarges it so that no
 * empty corner shows.
 */
public class StraightenFilter extends BaseFilter {

    /**
     * Example: on a square frame with angle 0.1, zoom = cos 0.1 + sin 0.1 ≈ 0.995 + 0.100 = 1.095,
     * so the image is enlarged by about 9.5%.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float angle;\n" +
            "uniform highp float aspect;\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec2 p = textureCoordinate - 0.5;\n" +
            "    p.x *= aspect;\n" +
            "    highp float c = cos(angle);\n" +
            "    highp float s = sin(angle);\n" +
            "    highp float zoom = abs(c) + abs(s) * max(aspect, 1.0 / aspect);\n" +
            "    p = vec2(c * p.x - s * p.y, s * p.x + c * p.y) / zoom;\n" +
            "    p.x /= aspect;\n" +
            "    gl_FragColor = texture2D(inputImageTexture, p + 0.5);\n" +
            "}\n";

    public StraightenFilter(float angle) {
        super(SHADER);
        setParameter("angle", angle);
        setParameter("aspect", 1.0f);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // A zero or negative size is skipped, so the aspect never divides by zero.
        if (width > 0 && height > 0) {
            setParameter("aspect", (float) width / height);
        }
    }
}

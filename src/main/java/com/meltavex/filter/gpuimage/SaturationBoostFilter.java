/*
 * Raises saturation most where a pixel's colour is weakest. Each channel is pushed away from the
 * pixel's luminance grey by a factor that shrinks as the gap between its highest and lowest
 * channel grows.
 */
package com.meltavex.filter.gpuimage;

/**
 * Saturation boost by a relative amount (0 keeps the image), stronger on the less saturated
 * pixels.
 */
public class SaturationBoostFilter extends BaseFilter {

    /**
     * Example: saturation 0.5 on a pixel whose channels span 0.2 gives an amount of 0.5 × 0.8 =
     * 0.4, so the colour is pushed 1.4 times away from grey. A pixel spanning the full 0..1 is
     * left as it is. The result is clamped to 0..1.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "const lowp vec3 luma = vec3(0.2125, 0.7154, 0.0721);\n" +
            "uniform lowp float saturation;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp float grey = dot(color.rgb, luma);\n" +
            "    lowp float maxChannel = max(color.r, max(color.g, color.b));\n" +
            "    lowp float minChannel = min(color.r, min(color.g, color.b));\n" +
            "    lowp float amount = saturation * (1.0 - (maxChannel - minChannel));\n" +
            "    gl_FragColor = vec4(clamp(mix(vec3(grey), color.rgb, 1.0 + amount), 0.0, 1.0), color.a);\n" +
            "}\n";

    public SaturationBoostFilter() {
        this(0.0f);
    }

    public SaturationBoostFilter(float saturation) {
        super(SHADER);
        setSaturation(saturation);
    }

    public void setSaturation(float saturation) {
        setParameter("saturation", saturation);
    }
}

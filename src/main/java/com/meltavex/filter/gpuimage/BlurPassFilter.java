/*
 * One pass of a nine-tap Gaussian blur along a single axis. All settings are fixed in the
 * constructor as uniforms: a texel size tied to the given image size, a tap spacing from radius
 * times passes, an axis and an output cap. Two instances, one per direction, make a full blur.
 */
package com.meltavex.filter.gpuimage;

/**
 * One direction of a Gaussian blur (0 horizontal, 1 vertical) of a w x h image: the radius in
 * pixels is multiplied by the number of passes, and the result is capped at the upper limit.
 */
public class BlurPassFilter extends BaseFilter {

    /**
     * The step is radius / 4 texels, so the outermost taps land exactly radius texels away. The
     * weights add up to 1, which keeps the overall brightness unchanged. Example: radius 2 with 3
     * passes gives radius 6, so taps fall every 1.5 pixels out to 6. Any direction below 0.5 is
     * horizontal. RGB is then capped at upperLimit, while alpha passes through.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float texelWidth;\n" +
            "uniform highp float texelHeight;\n" +
            "uniform highp float radius;\n" +
            "uniform highp float direction;\n" +
            "uniform lowp float upperLimit;\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec2 step = (direction < 0.5 ? vec2(texelWidth, 0.0) : vec2(0.0, texelHeight)) * radius / 4.0;\n" +
            "    lowp vec4 sum = texture2D(inputImageTexture, textureCoordinate) * 0.2270270270;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate + step * 1.0) * 0.1945945946;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate - step * 1.0) * 0.1945945946;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate + step * 2.0) * 0.1216216216;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate - step * 2.0) * 0.1216216216;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate + step * 3.0) * 0.0540540541;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate - step * 3.0) * 0.0540540541;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate + step * 4.0) * 0.0162162162;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate - step * 4.0) * 0.0162162162;\n" +
            "    gl_FragColor = vec4(min(sum.rgb, vec3(upperLimit)), sum.a);\n" +
            "}\n";

    public BlurPassFilter(int passes, float radius, int width, int height, int direction, float upperLimit) {
        super(SHADER);
        // This pins the texel size to the given image rather than to the output. If width or
        // height is 0 or less, it is ignored and the texel size follows the output size.
        setTexelSize(width, height);
        // The pass count scales the reach, not the number of taps. The shader always samples nine
        // times.
        setParameter("radius", radius * passes);
        setParameter("direction", direction);
        setParameter("upperLimit", upperLimit);
    }
}

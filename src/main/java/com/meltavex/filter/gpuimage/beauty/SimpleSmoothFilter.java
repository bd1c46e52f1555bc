/*
 * Edge-aware smoothing. The shader samples four neighbours level texels away and adds into the
 * mean only those whose RGB distance from the centre is under threshold * 10. It then blends the
 * centre toward that mean by a weight read from the second texture. The constructor fixes texel
 * size, level and threshold, and the blend weight comes from the table given to setParameterTable.
 */
package com.meltavex.filter.gpuimage.beauty;

import android.graphics.Bitmap;
import com.meltavex.filter.gpuimage.TwoInputFilter;

/**
 * Simple skin smoothing of a w x h image: each pixel is averaged with the neighbours (at the
 * level's distance in pixels) whose colour is within the threshold, by the weight that the
 * parameter table's red channel gives for the level (x = level / 10).
 */
public class SimpleSmoothFilter extends TwoInputFilter {

    /**
     * The centre pixel is always counted, so count is at least 1 and sum / count never divides by
     * zero. With threshold 0.02 the colour cutoff is an RGB distance of 0.2. The weight is read at
     * x = clamp(level / 10, 0, 1): level 5 reads the table at 0.5, and level 10 or more reads its
     * right edge.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform highp float texelWidth;\n" +
            "uniform highp float texelHeight;\n" +
            "uniform highp float level;\n" +
            "uniform lowp float threshold;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp vec2 dx = vec2(texelWidth * level, 0.0);\n" +
            "    highp vec2 dy = vec2(0.0, texelHeight * level);\n" +
            "    lowp vec3 sum = color.rgb;\n" +
            "    lowp float count = 1.0;\n" +
            "    lowp vec3 s;\n" +
            "    s = texture2D(inputImageTexture, textureCoordinate + dx).rgb;\n" +
            "    if (distance(s, color.rgb) < threshold * 10.0) { sum += s; count += 1.0; }\n" +
            "    s = texture2D(inputImageTexture, textureCoordinate - dx).rgb;\n" +
            "    if (distance(s, color.rgb) < threshold * 10.0) { sum += s; count += 1.0; }\n" +
            "    s = texture2D(inputImageTexture, textureCoordinate + dy).rgb;\n" +
            "    if (distance(s, color.rgb) < threshold * 10.0) { sum += s; count += 1.0; }\n" +
            "    s = texture2D(inputImageTexture, textureCoordinate - dy).rgb;\n" +
            "    if (distance(s, color.rgb) < threshold * 10.0) { sum += s; count += 1.0; }\n" +
            "    lowp float weight = texture2D(inputImageTexture2, vec2(clamp(level / 10.0, 0.0, 1.0), 0.5)).r;\n" +
            "    gl_FragColor = vec4(mix(color.rgb, sum / count, weight), color.a);\n" +
            "}\n";

    /**
     * Level goes to the shader as a float and is multiplied there by texelWidth and texelHeight,
     * so the sampling offset is level texels.
     */
    public SimpleSmoothFilter(int level, float threshold, int width, int height) {
        super(SHADER);
        setTexelSize(width, height);
        setParameter("level", level);
        setParameter("threshold", threshold);
    }

    /**
     * The table becomes the second input texture, read only on its red channel along the line y =
     * 0.5.
     */
    public void setParameterTable(Bitmap table) {
        setBitmap(table);
    }
}

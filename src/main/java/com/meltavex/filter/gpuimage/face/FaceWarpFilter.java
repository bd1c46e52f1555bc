/*
 * Warps the image around two points given in texture coordinates. Each output coordinate is first
 * moved relative to center1, then relative to center2, and the source pixel is read at the result.
 * The constructor sets the centres, radius, scale and an aspect of 1. onOutputSizeChanged replaces
 * the aspect with width / height once the output size is known.
 */
package com.meltavex.filter.gpuimage.face;

import com.meltavex.filter.gpuimage.BaseFilter;

/**
 * Warps the image about two centres (fractions of the image) within a radius: a positive scale
 * enlarges what is near each centre (bigger eyes), a negative one draws it in (a thinner face).
 */
public class FaceWarpFilter extends BaseFilter {

    /**
     * Inside the radius, t = 1 - dist / radius falls from 1 at the centre to 0 at the edge, and
     * the offset is scaled by 1 - scale * t². With scale 0.2, a point halfway out (t = 0.5)
     * samples from 0.95 of its distance, so content looks enlarged. A negative scale samples from
     * farther out and draws content in. Dividing d.y by aspect measures distance in units of
     * width, so the affected area is round in pixels.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp vec2 center1;\n" +
            "uniform highp vec2 center2;\n" +
            "uniform highp float radius;\n" +
            "uniform highp float scale;\n" +
            "uniform highp float aspect;\n" +
            "highp vec2 warp(highp vec2 c, highp vec2 center)\n" +
            "{\n" +
            "    highp vec2 d = c - center;\n" +
            "    highp float dist = length(vec2(d.x, d.y / aspect));\n" +
            "    if (dist < radius) {\n" +
            "        highp float t = 1.0 - (dist / radius);\n" +
            "        c = center + d * (1.0 - scale * t * t);\n" +
            "    }\n" +
            "    return c;\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec2 c = warp(textureCoordinate, center1);\n" +
            "    c = warp(c, center2);\n" +
            "    gl_FragColor = texture2D(inputImageTexture, c);\n" +
            "}\n";

    /**
     * Each centre array needs two entries, x and y as image fractions; radius is a fraction of the
     * width.
     */
    public FaceWarpFilter(float[] center1, float[] center2, float radius, float scale) {
        super(SHADER);
        setParameter("center1", center1[0], center1[1]);
        setParameter("center2", center2[0], center2[1]);
        setParameter("radius", radius);
        setParameter("scale", scale);
        setParameter("aspect", 1.0f);
    }

    /**
     * A zero width or height is skipped, so the aspect never becomes zero, which would break the
     * shader's division by it.
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if (width > 0 && height > 0) {
            setParameter("aspect", (float) width / height);
        }
    }
}

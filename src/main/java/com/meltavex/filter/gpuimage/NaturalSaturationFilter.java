/*
 * Pushes each pixel away from or toward its luma grey. Its saturation, the highest channel minus
 * the lowest, picks a weight from the table's red channel. The colour is then extrapolated from
 * grey by 1 + amount × weight, clamped, and given back its alpha.
 */
package com.meltavex.filter.gpuimage;

import android.graphics.Bitmap;

/**
 * Natural saturation (vibrance) by an amount in percent: the table texture gives, along x, how
 * much a pixel of that saturation takes of the change.
 */
public class NaturalSaturationFilter extends TwoInputFilter {

    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "const lowp vec3 luma = vec3(0.2125, 0.7154, 0.0721);\n" +
            "uniform lowp float amount;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp float grey = dot(color.rgb, luma);\n" +
            "    lowp float saturation = max(color.r, max(color.g, color.b)) - min(color.r, min(color.g, color.b));\n" +
            "    lowp float weight = texture2D(inputImageTexture2, vec2(saturation, 0.5)).r;\n" +
            "    gl_FragColor = vec4(clamp(mix(vec3(grey), color.rgb, 1.0 + amount * weight), 0.0, 1.0), color.a);\n" +
            "}\n";

    /**
     * The percent becomes a fraction. Example: amount 50 with a table weight of 0.4 gives a factor
     * of 1.2, so a channel 0.1 above grey ends 0.12 above it; negative amounts pull toward grey.
     */
    public NaturalSaturationFilter(int amount) {
        super(SHADER);
        setParameter("amount", amount / 100.0f);
    }

    /**
     * The table is read only along its middle row (y 0.5), at x equal to the saturation from 0 to
     * 1.
     */
    public void setTable(Bitmap table) {
        setBitmap(table);
    }
}

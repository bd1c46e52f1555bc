/*
 * Replaces each channel through its own band of a map texture, then blends the mapped colour with
 * the original by the fold step.
 */
package com.meltavex.filter.gpuimage;

import android.graphics.Bitmap;

/**
 * Colour mapping through a map texture (each channel looked up in its own row), mixed in by the
 * level (fold step) in percent.
 */
public class ColorMappingFilter extends FoldStepFilter {

    /**
     * The y values 1/6, 1/2 and 5/6 are the centres of three equal horizontal bands. A map laid
     * out as red, green and blue rows therefore gives each channel its own lookup, read along x at
     * the channel's value. Example: red 0.4 mapped to 0.6 at foldStep 0.5 gives 0.5.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float foldStep;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 mapped = vec3(texture2D(inputImageTexture2, vec2(color.r, 0.16666)).r,\n" +
            "        texture2D(inputImageTexture2, vec2(color.g, 0.5)).g,\n" +
            "        texture2D(inputImageTexture2, vec2(color.b, 0.83333)).b);\n" +
            "    gl_FragColor = vec4(clamp(mix(color.rgb, mapped, foldStep), 0.0, 1.0), color.a);\n" +
            "}\n";

    public ColorMappingFilter() {
        super(SHADER);
    }

    public void setMap(Bitmap map) {
        setBitmap(map);
    }

    /**
     * The level goes to setFoldStep unchanged. In the shader, a foldStep of 0 keeps the input and
     * 1 gives the fully mapped colour.
     */
    public void setLevel(int level) {
        setFoldStep(level);
    }
}

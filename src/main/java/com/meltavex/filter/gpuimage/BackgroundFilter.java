/*
 * Multiplies the frame by a second texture, moving from the plain frame to the product as the
 * texture's alpha rises. The frame's own alpha is kept.
 */
package com.meltavex.filter.gpuimage;

import android.graphics.Bitmap;

/**
 * Multiplies the image with a background texture (paper or scene), by the texture's alpha.
 */
public class BackgroundFilter extends TwoInputFilter {

    /**
     * For example, colour 0.8 over a background of 0.5 with alpha 0.5 gives mix(0.8, 0.4, 0.5) =
     * 0.6. Background alpha 0 leaves the pixel unchanged.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 background = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    gl_FragColor = vec4(mix(color.rgb, color.rgb * background.rgb, background.a), color.a);\n" +
            "}\n";

    public BackgroundFilter() {
        super(SHADER);
    }

    /**
     * Hands the bitmap to the inherited setBitmap as the second texture that the shader samples.
     */
    public void setBackground(Bitmap background) {
        setBitmap(background);
    }
}

package com.meltavex.filter.gpuimage;

import android.graphics.Bitmap;

/**
 * Lays a texture over the input by its alpha, mixed in by the mix (1 by default).
 */
public class TextureBlendFilter extends TwoInputFilter {

    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float mixturePercent;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 texture = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    gl_FragColor = vec4(mix(base.rgb, texture.rgb, texture.a * mixturePercent), base.a);\n" +
            "}\n";

    public TextureBlendFilter() {
        super(SHADER);
        setMix(1.0f);
    }

    public void setTexture(Bitmap texture) {
        setBitmap(texture);
    }

    public void setMix(float mix) {
        setParameter("mixturePercent", mix);
    }
}

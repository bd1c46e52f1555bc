/*
 * Moves the base colour toward the second texture's colour by that texture's alpha times
 * mixturePercent, keeping the base alpha. Example: texture alpha 0.5 with a mix of 0.6 takes 30%
 * of the texture colour.
 */
package com.meltavex.filter.gpuimage;

/**
 * Lays a texture over the input by its alpha, mixed in by mixturePercent.
 */
public class TextureFilter extends BitmapMixtureFilter {

    /**
     * TextureBlendFilter reuses this same shader text.
     */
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

    public TextureFilter() {
        super(SHADER);
    }
}

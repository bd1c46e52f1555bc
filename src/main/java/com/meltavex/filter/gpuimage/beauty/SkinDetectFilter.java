package com.meltavex.filter.gpuimage.beauty;

import com.meltavex.filter.gpuimage.BaseFilter;

/**
 * Skin detection: keeps the colour and puts a skin mask (1 where the colour falls in the usual
 * skin range of Cb and Cr) into the alpha channel.
 */
public class SkinDetectFilter extends BaseFilter {

    /**
     * cb and cr are the YCbCr chroma values offset by 0.5, so they lie in 0..1. step gives a hard
     * 0 or 1 with no soft edge: skin needs cb within 0.30..0.50 and cr within 0.52..0.68.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp float cb = 0.5 - 0.168736 * color.r - 0.331264 * color.g + 0.5 * color.b;\n" +
            "    lowp float cr = 0.5 + 0.5 * color.r - 0.418688 * color.g - 0.081312 * color.b;\n" +
            "    lowp float skin = step(0.30, cb) * step(cb, 0.50) * step(0.52, cr) * step(cr, 0.68);\n" +
            "    gl_FragColor = vec4(color.rgb, skin);\n" +
            "}\n";

    public SkinDetectFilter(int width, int height) {
        super(SHADER);
        setTexelSize(width, height);
    }
}

/*
 * Pixelates the image: the shader snaps each coordinate to the centre of its 16-texel block and
 * samples there, so each block shows one colour.
 */
package com.meltavex.filter.gpuimage;

/**
 * Mosaic: the image in square blocks of 16 pixels of a w x h image.
 */
public class MosaicFilter extends BaseFilter {

    /**
     * Example: with texelWidth 1/320 a block is 0.05 wide, so x 0.07 falls in block 1 and samples
     * at 0.075.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float texelWidth;\n" +
            "uniform highp float texelHeight;\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec2 block = vec2(texelWidth, texelHeight) * 16.0;\n" +
            "    highp vec2 coordinate = block * (floor(textureCoordinate / block) + 0.5);\n" +
            "    gl_FragColor = texture2D(inputImageTexture, coordinate);\n" +
            "}\n";

    public MosaicFilter(int width, int height) {
        super(SHADER);
        setTexelSize(width, height);
    }
}

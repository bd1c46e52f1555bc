/*
 * Warps an image with a fixed, position-dependent sine offset. The vertex shader passes texture
 * coordinates through unchanged, and the fragment shader samples the input texture at a shifted
 * coordinate, so each output pixel reads from a nearby pixel.
 */
package com.meltavex.filter.gpuimage;

/**
 * 边缘扭曲
 * 
 *
 */
public class EdgeWarpFilter extends ShaderFilter {
    public EdgeWarpFilter() {
        // Per axis, t = smoothstep(0.1, 0.9, uv) is remapped piecewise: t*2 below 0.125,
        // (t-0.5)/1.5+0.5 up to 0.875, and (t-0.875)*2+0.75 above that. Then sin(2π times that
        // value)/14 is added to uv; for example, uv 0.5 gives phase 0.5, so the offset is 0.
        super("attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}",
            "varying highp vec2 textureCoordinate;\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " highp float pi=3.141592653;\n" +
            " void main()\n" +
            " {\n" +
            "     highp vec2 textureCoordinatetmp = smoothstep(0.1,0.9,textureCoordinate);\n" +
            "     lowp vec2 tmp1=step(vec2(0.125),textureCoordinatetmp);\n" +
            "     lowp vec2 tmp2=step(vec2(0.875),textureCoordinatetmp);\n" +
            "     lowp vec2 tmp3=step(vec2(1.0),textureCoordinatetmp);\n" +
            "     highp vec2 coordinate = sin(((1.0-tmp1)*textureCoordinatetmp*2.0+(tmp1*(1.0-tmp2))*((textureCoordinatetmp-0.5)/1.5+0.5)+tmp2*((textureCoordinatetmp-0.875)*2.0+0.75))*pi*2.0)/14.0+textureCoordinate;\n" +
            "     mediump vec4 textureColor = texture2D(inputImageTexture,coordinate);\n" +
            "     gl_FragColor = textureColor;\n" +
            " }");
    }
}

/*
 * Screen-blends a cloud texture over the base image. The cloud's strength is its own alpha times
 * the luminance of the brightness pass, and the result is capped at upperLimit.
 */
package com.meltavex.filter.gpuimage;

import android.graphics.Bitmap;

/**
 * Screens a cloud texture over the first input where the second input (the brightness pass) is
 * light, capped at the upper limit.
 */
public class CloudBlendFilter extends ThreeInputFilter {

    /**
     * Example: base 0.5 and cloud 0.5 screen to 1 - 0.5 * 0.5 = 0.75. Under a white light pass
     * (luma weights sum to 1) with cloud alpha 1, the weight is 1, giving 0.75. Under a black
     * light pass the weight is 0, so the base 0.5 stays.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "varying highp vec2 textureCoordinate3;\n" +
            "uniform sampler2D inputImageTexture3;\n" +
            "const lowp vec3 luma = vec3(0.2125, 0.7154, 0.0721);\n" +
            "uniform lowp float upperLimit;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 light = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    lowp vec4 cloud = texture2D(inputImageTexture3, textureCoordinate3);\n" +
            "    lowp vec3 screen = 1.0 - (1.0 - base.rgb) * (1.0 - cloud.rgb);\n" +
            "    lowp float weight = cloud.a * dot(light.rgb, luma);\n" +
            "    gl_FragColor = vec4(min(mix(base.rgb, screen, weight), vec3(upperLimit)), base.a);\n" +
            "}\n";

    public CloudBlendFilter(float upperLimit, int width, int height) {
        super(SHADER);
        setTexelSize(width, height);
        setParameter("upperLimit", upperLimit);
    }

    /**
     * The cloud goes into bitmap slot 1. The shader reads the cloud from inputImageTexture3 and
     * the brightness pass from inputImageTexture2.
     */
    public void setTexture(Bitmap texture) {
        setBitmapAt(1, texture);
    }
}

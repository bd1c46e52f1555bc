package com.meltavex.filter.gpuimage.beauty;

import android.graphics.Bitmap;
import com.meltavex.filter.gpuimage.ThreeInputFilter;

/**
 * The face beauty merge: mixes the colour-corrected first input with the smoothed and brightened
 * second input. The parameter table's red channel along x gives the weight for the smoothing
 * degree; an image with no face (count 0) takes half of it.
 */
public class FaceBeautyFilter extends ThreeInputFilter {

    /**
     * smoothDegree times 10 is the table's x position, clamped to 0..1, so every degree of 0.1 or
     * more reads the table's right edge. faceCount is tested against 0.5 because it arrives as a
     * float uniform.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "varying highp vec2 textureCoordinate3;\n" +
            "uniform sampler2D inputImageTexture3;\n" +
            "uniform lowp float smoothDegree;\n" +
            "uniform lowp float faceCount;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 first = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 second = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    lowp float weight = texture2D(inputImageTexture3, vec2(clamp(smoothDegree * 10.0, 0.0, 1.0), 0.5)).r;\n" +
            "    weight = faceCount > 0.5 ? weight : weight * 0.5;\n" +
            "    gl_FragColor = vec4(mix(first.rgb, second.rgb, weight), first.a);\n" +
            "}\n";

    public FaceBeautyFilter(int faceCount, float smoothDegree, int width, int height) {
        super(SHADER);
        setTexelSize(width, height);
        setParameter("faceCount", faceCount);
        setParameter("smoothDegree", smoothDegree);
    }

    public void setParameterTable(Bitmap table) {
        // The shader samples this table as its third input, inputImageTexture3, along its middle
        // row only.
        setBitmapAt(1, table);
    }
}

/*
 * Mixes a sharp first input with a blurred second input by each pixel's distance from a centre,
 * measured in texture coordinates from 0 to 1 on both axes. The constructor sets default values
 * and the three setters update them. Because the distance is in texture units, the sharp zone is
 * an ellipse in pixels on a non-square frame.
 */
package com.meltavex.filter.gpuimage;

import android.graphics.PointF;

/**
 * Radial tilt-shift: the first input stays sharp within the inner radius of the centre and the
 * second (blurred) input takes over by the outer radius.
 */
public class RadialTiltShiftFilter extends TwoInputFilter {

    /**
     * smoothstep gives 0 at or inside innerRadius and 1 at or beyond outerRadius; with the
     * defaults 0.2 and 0.4, a pixel 0.3 from the centre gets an even half-and-half mix.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform highp vec2 center;\n" +
            "uniform highp float innerRadius;\n" +
            "uniform highp float outerRadius;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 sharp = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 blurred = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    highp float d = distance(textureCoordinate, center);\n" +
            "    gl_FragColor = mix(sharp, blurred, smoothstep(innerRadius, outerRadius, d));\n" +
            "}\n";

    public RadialTiltShiftFilter() {
        super(SHADER);
        setCenter(new PointF(0.5f, 0.5f));
        setInnerRadius(0.2f);
        setOuterRadius(0.4f);
    }

    /**
     * Only the point's x and y are read, so a null point throws here.
     */
    public void setCenter(PointF center) {
        setParameter("center", center.x, center.y);
    }

    public void setInnerRadius(float radius) {
        setParameter("innerRadius", radius);
    }

    public void setOuterRadius(float radius) {
        setParameter("outerRadius", radius);
    }
}

/*
 * Rotates the input image about its centre by a fixed angle on the GPU, scaling the result so the
 * rotated frame fits the output. The constructor hands the fragment shader to BaseFilter and keeps
 * theta and the two texel factors; onInit looks up their uniform locations in the linked program,
 * and onSetUniforms uploads the stored values, so onInit must run first for the locations to be
 * valid. Nothing changes the values after construction.
 */
package com.meltavex.filter.gpuimage;

import android.opengl.GLES20;

public class RotationFilter extends BaseFilter{

    private float theta;
    private int thetaLocation;

    private float texelWidthOffset;
    private int texelWidthLocation;

    private float texelHeightOffset;
    private int texelHeightLocation;

    public RotationFilter(float theta, float texelWidthOffset, float texelHeightOffset){
        // The shader moves each coordinate to the centre, rotates it by theta in radians with x
        // and y scaled by the two factors, divides by the rotated bounding-box extent so the whole
        // frame stays in view, then shifts back by 0.5; for example theta 0 with both factors 1
        // leaves coordinates unchanged.
        super("varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        " uniform sampler2D inputImageTexture;\n" +
                        " uniform highp float theta;\n" +
                        " uniform highp float texelWidthOffset;\n" +
                        " uniform highp float texelHeightOffset;\n" +
                        " \n" +
                        " void main()\n" +
                        " {\n"+
                        "     highp vec2 rotCoord;\n" +
                        "     rotCoord.x = cos(theta)*(textureCoordinate.x-0.5)*texelWidthOffset-sin(theta)*(textureCoordinate.y-0.5)*texelHeightOffset;\n" +
                        "     rotCoord.y = sin(theta)*(textureCoordinate.x-0.5)*texelWidthOffset+cos(theta)*(textureCoordinate.y-0.5)*texelHeightOffset;\n" +
                        "     rotCoord.x = rotCoord.x/(abs(sin(theta))*texelHeightOffset+abs(cos(theta))*texelWidthOffset);\n" +
                        "     rotCoord.y = rotCoord.y/(abs(sin(theta))*texelWidthOffset+abs(cos(theta))*texelHeightOffset);\n" +
                        "     \n" +
                        "     lowp vec4 textureColor;\n" +
                        "       textureColor = texture2D(inputImageTexture, (rotCoord+0.5));\n" +
                        "     gl_FragColor = textureColor;\n" +
                        " }"
        );

        this.theta = theta;
        this.texelWidthOffset = texelWidthOffset;
        this.texelHeightOffset = texelHeightOffset;
    }

    @Override
    public void onInit() {
        super.onInit();
        thetaLocation = GLES20.glGetUniformLocation(getProgram(), "theta");
        texelWidthLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidthOffset");
        texelHeightLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeightOffset");
    }

    @Override
    public void onSetUniforms() {
        super.onSetUniforms();
        setFloat(thetaLocation, theta);
        setFloat(texelWidthLocation, texelWidthOffset);
        setFloat(texelHeightLocation, texelHeightOffset);
    }
}

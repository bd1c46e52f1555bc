/*
 * A fragment shader adjusts saturation separately for twelve 30-degree hue bands of each pixel,
 * driven by six settings. Red, green and blue act through a mix toward the plain RGB average.
 * Cyan, magenta and yellow act through a saturation change in a normalized CMY space. In each
 * band, one or two channels are rewritten. Each setting is kept in a field and pushed to its
 * uniform by a setter; onInit looks up the locations, and updateUniforms re-sends all six values.
 */
package com.meltavex.filter.gpuimage;

import android.opengl.GLES20;

public class SelectiveColorSaturationFilter extends BaseFilter{
	/**
	 * Each pair holds a uniform location, which is 0 until onInit sets it, and the value last
	 * given to the matching setter.
	 */
	private int redLocation;
	private float redSaturation;
	
	private int greenLocation;
	private float greenSaturation;
	
	private int blueLocation;
	private float blueSaturation;
	
	private int cyanLocation;
	private float cyanSaturation;
	
	private int magentaLocation;
	private float magentaSaturation;
	
	private int yellowLocation;
	private float yellowSaturation;
	
    /**
     * All six at 1.0 leave every pixel unchanged. A mix with weight 1 returns the original
     * channel. When Three equals Two, 1 - Three·(1 - key) - key reduces to the channel itself,
     * black pixels included.
     */
    public SelectiveColorSaturationFilter (){
        this(1.0f,1.0f,1.0f,1.0f,1.0f,1.0f);
    }

    /**
     * Each setting covers a range of hue degrees: red 315–45 on r, yellow 15–105 on b, green
     * 75–165 on g, cyan 135–225 on g, blue 195–285 on b, magenta 255–345 on r. Where two settings
     * share a channel (135–165 and 315–345), the results are averaged. A value of 0 fully
     * desaturates its band, values above 1 push the other way, and the uniforms are lowp, which
     * GLSL ES only requires to span about -2 to 2.
     */
    public SelectiveColorSaturationFilter (float redSaturation,float greenSaturation,float blueSaturation,float cyanSaturation,float magentaSaturation,float yellowSaturation){

        // The vertex shader passes position and coordinate through. The fragment shader takes
        // luminance as the RGB average and computes HSV hue in degrees from max and min. A gray
        // pixel gets hue 0 and stays unchanged, because its red equals its luminance. magentaOne,
        // cyanOne and yellowOne are 1 minus r, g and b, normalized by subtracting key and dividing
        // by 1 - key; key == 1 (black) is special-cased to avoid dividing by zero. Example with
        // all settings 0: (1, 0.5, 0) has hue 30, so r becomes luminance 0.5 and b becomes 1 - 0.5
        // = 0.5, giving gray.
        super(
                "attribute vec4 position;\n" +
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
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform lowp float redSaturation;\n" +
                        "uniform lowp float greenSaturation;\n" +
                        "uniform lowp float blueSaturation;\n" +
                        "uniform lowp float cyanSaturation;\n" +
                        "uniform lowp float magentaSaturation;\n" +
                        "uniform lowp float yellowSaturation;\n" +
                        "const mediump vec3 luminanceWeighting = vec3(0.3333, 0.3333, 0.3333);\n" +
                        "void main()\n" +
                        "{\n" +
                        "   mediump vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "   lowp float luminance = dot(textureColor.rgb, luminanceWeighting);\n" +
                        "   lowp float maxValue = max(textureColor.r, max(textureColor.g, textureColor.b));\n" +
                        "   lowp float minValue = min(textureColor.r, min(textureColor.g, textureColor.b));\n" +
                        "//conver rgb to cmyk\n" +
                        "mediump float magentaOne = 1.0 - textureColor.r;\n" +
                        "mediump float cyanOne= 1.0 - textureColor.g;\n" +
                        "mediump float yellowOne = 1.0 - textureColor.b;\n" +
                        "mediump float key = min(cyanOne, min(magentaOne, yellowOne));\n" +
                        "mediump float magentaTwo;\n" +
                        "mediump float cyanTwo;\n" +
                        "mediump float yellowTwo;\n" +
                        "if (key == 1.0) {\n" +
                        "   magentaTwo = 0.0;\n" +
                        "   cyanTwo = 0.0;\n" +
                        "  yellowTwo = 0.0;\n" +
                        " } else {\n" +
                        "   magentaTwo = (magentaOne - key) / (1.0 - key);\n" +
                        "    cyanTwo = (cyanOne - key) / (1.0 - key);\n" +
                        "   yellowTwo = (yellowOne - key) / (1.0 - key);\n" +
                        " }\n" +
                        "//saturation\n" +
                        "lowp float luminanceCMYK = dot(vec3(magentaTwo,cyanTwo, yellowTwo), luminanceWeighting);\n" +
                        "mediump float magentaThree = mix(luminanceCMYK, magentaTwo, magentaSaturation);\n" +
                        "mediump float cyanThree = mix(luminanceCMYK, cyanTwo, cyanSaturation);\n" +
                        "mediump float yellowThree = mix(luminanceCMYK, yellowTwo, yellowSaturation);\n" +
                        "   mediump float hue = 0.0;\n" +
                        "   if(maxValue == minValue)\n" +
                        "   {\n" +
                        "       hue = 0.0;\n" +
                        "   }\n" +
                        "   else if(maxValue == textureColor.r&&textureColor.g>=textureColor.b)\n" +
                        "   {\n" +
                        "       hue = 60.0*(textureColor.g-textureColor.b)/(maxValue-minValue);\n" +
                        "   }\n" +
                        "   else if(maxValue == textureColor.r&&textureColor.g<textureColor.b)\n" +
                        "   {\n" +
                        "       hue = 60.0*(textureColor.g-textureColor.b)/(maxValue-minValue)+360.0;\n" +
                        "   }\n" +
                        "   else if(maxValue == textureColor.g)\n" +
                        "   {\n" +
                        "       hue = 60.0*(textureColor.b-textureColor.r)/(maxValue-minValue)+120.0;\n" +
                        "   }\n" +
                        "   else if(maxValue == textureColor.b)\n" +
                        "   {\n" +
                        "       hue = 60.0*(textureColor.r-textureColor.g)/(maxValue-minValue)+240.0;\n" +
                        "   }\n" +
                        "   lowp float r = textureColor.r;\n" +
                        "   lowp float g = textureColor.g;\n" +
                        "   lowp float b = textureColor.b;\n" +
                        "   if((hue>=345.0&&hue<=360.0)||(hue>=0.0&&hue<=15.0))\n" +
                        "   {\n" +
                        "   \t\tr = mix(luminance, textureColor.r, redSaturation);\n" +
                        "   }\n" +
                        "   if((hue>15.0&&hue<=45.0))\n" +
                        "   {\n" +
                        "   \t\tr = mix(luminance, textureColor.r, redSaturation);\n" +
                        "          b = 1.0 - yellowThree * (1.0 - key) - key;\n" +
                        "   }\n" +
                        "   if((hue>45.0&&hue<75.0))\n" +
                        "   {\n" +
                        "          b = 1.0 - yellowThree * (1.0 - key) - key;\n" +
                        "   }\n" +
                        "   if((hue>=75.0&&hue<105.0))\n" +
                        "   {\n" +
                        "   \t\tg=mix(luminance, textureColor.g, greenSaturation);\n" +
                        "          b = 1.0 - yellowThree * (1.0 - key) - key;\n" +
                        "   }\n" +
                        "   if((hue>=105.0&&hue<135.0))\n" +
                        "   {\n" +
                        "   \t\tg=mix(luminance, textureColor.g, greenSaturation);\n" +
                        "   }\n" +
                        "   if((hue>=135.0&&hue<165.0))\n" +
                        "   {\n" +
                        "   \t\tg=(mix(luminance, textureColor.g, greenSaturation)+(1.0 - cyanThree* (1.0 - key) - key))/2.0;\n" +
                        "   }\n" +
                        "   if((hue>=165.0&&hue<195.0))\n" +
                        "   {\n" +
                        "   \t\tg=1.0 - cyanThree* (1.0 - key) - key;\n" +
                        "   }\n" +
                        "   if((hue>=195.0&&hue<225.0))\n" +
                        "   {\n" +
                        "   \t\tb=mix(luminance, textureColor.b, blueSaturation);\n" +
                        "   \t\tg=1.0 - cyanThree* (1.0 - key) - key;\n" +
                        "   }\n" +
                        "   if((hue>=225.0&&hue<255.0))\n" +
                        "   {\n" +
                        "   \t\tb=mix(luminance, textureColor.b, blueSaturation);\n" +
                        "   }\n" +
                        "   if((hue>=255.0&&hue<285.0))\n" +
                        "   {\n" +
                        "   \t\tb=mix(luminance, textureColor.b, blueSaturation);\n" +
                        "\t\t\tr=1.0 - magentaThree * (1.0 - key) - key;\n" +
                        "   }\n" +
                        "   if((hue>=285.0&&hue<315.0))\n" +
                        "   {\n" +
                        "\t\t\tr=1.0 - magentaThree * (1.0 - key) - key;\n" +
                        "   }\n" +
                        "   if((hue>=315.0&&hue<345.0))\n" +
                        "   {\n" +
                        "\t\t\tr=((1.0 - magentaThree * (1.0 - key) - key)+mix(luminance, textureColor.r, redSaturation))/2.0;\n" +
                        "   }\n" +
                        "   gl_FragColor = vec4(r, g, b, textureColor.w);\n" +
                        "}\n"
        );

        // The constructor only stores the values. They reach the shader through the setters, which
        // updateUniforms calls for all six.
        this.redSaturation=redSaturation;
        this.greenSaturation=greenSaturation;
        this.blueSaturation=blueSaturation;
        this.cyanSaturation=cyanSaturation;
        this.magentaSaturation=magentaSaturation;
        this.yellowSaturation=yellowSaturation;
    }

    /**
     * The lookups follow super.onInit() and use programId. glGetUniformLocation returns -1 for a
     * uniform the linked shader does not actively use.
     */
    @Override
    public void onInit() {
        super.onInit();
        redLocation = GLES20.glGetUniformLocation(programId, "redSaturation");
        greenLocation = GLES20.glGetUniformLocation(programId, "greenSaturation");
        blueLocation = GLES20.glGetUniformLocation(programId, "blueSaturation");
        cyanLocation = GLES20.glGetUniformLocation(programId, "cyanSaturation");
        magentaLocation = GLES20.glGetUniformLocation(programId, "magentaSaturation");
        yellowLocation = GLES20.glGetUniformLocation(programId, "yellowSaturation");
    }

    /**
     * Each setter stores the value so updateUniforms can re-send it, then passes it to setFloat
     * with the matching location. A call made before onInit uses location 0.
     */
    public void setRedSaturation(float saturation){
        this.redSaturation = saturation;
        setFloat(redLocation, this.redSaturation);
    }

    /**
     * Re-sends all six stored saturations after the base class has updated its own uniforms.
     */
    @Override
    public void updateUniforms() {
        super.updateUniforms();
        setRedSaturation(redSaturation);
        setGreenSaturation(greenSaturation);
        setBlueSaturation(blueSaturation);
        setCyanSaturation(cyanSaturation);
        setMagentaSaturation(magentaSaturation);
        setYellowSaturation(yellowSaturation);
    }

    public void setGreenSaturation(float saturation){
        this.greenSaturation = saturation;
        setFloat(greenLocation, this.greenSaturation);
    }

    public void setBlueSaturation(float saturation){
        this.blueSaturation = saturation;
        setFloat(blueLocation, this.blueSaturation);
    }

    public void setCyanSaturation(float saturation){
        this.cyanSaturation = saturation;
        setFloat(cyanLocation, this.cyanSaturation);
    }

    public void setMagentaSaturation(float saturation){
        this.magentaSaturation = saturation;
        setFloat(magentaLocation, this.magentaSaturation);
    }

    public void setYellowSaturation(float saturation){
        this.yellowSaturation = saturation;
        setFloat(yellowLocation, this.yellowSaturation);
    }
}

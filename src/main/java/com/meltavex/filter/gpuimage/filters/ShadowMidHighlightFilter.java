/*
 * Color balance filter: the shader looks up each channel in three correction textures, one each
 * for shadows, midtones and highlights, adds the three corrections to the channel and clamps the
 * result to 0..1. The constructor turns nine shift values into relative per-channel offsets.
 * onInit finds the nine integer uniforms once the program exists, and onInitialized uploads the
 * offsets to them, so the offsets are fixed once the filter is built. The three correction
 * textures are the extra inputs of the four-input base class.
 */
package com.meltavex.filter.gpuimage.filters;

import android.opengl.GLES20;

import com.meltavex.filter.gpuimage.FourInputFilter;

/**
 * Color balance with per-channel shadow, midtone and highlight shifts.
 */
public class ShadowMidHighlightFilter extends FourInputFilter {
	/**
	 * Uniform locations, valid only after onInit has run.
	 */
	private int shadowShiftRLocation;
	private int shadowShiftGLocation;
	private int shadowShiftBLocation;
	private int midShiftRLocation;
	private int midShiftGLocation;
	private int midShiftBLocation;
	private int highlightShiftRLocation;
	private int highlightShiftGLocation;
	private int highlightShiftBLocation;

	/**
	 * Relative shifts computed by the constructor. Shadow offsets are never positive, and
	 * highlight offsets are never negative.
	 */
	private int shadowROffset;
	private int shadowGOffset;
	private int shadowBOffset;
	private int midROffset;
	private int midGOffset;
	private int midBOffset;
	private int highlightROffset;
	private int highlightGOffset;
	private int highlightBOffset;

	public ShadowMidHighlightFilter(int shadowR, int shadowG, int shadowB, int midR, int midG, int midB,
	                                   int highlightR, int highlightG, int highlightB) {
		// Each integer shift s becomes a lookup height of (s + 100) / 200, so -100 maps to 0, 0
		// maps to 0.5 and 100 maps to 1. adjust reads the map at (channel value, height) and keeps
		// only its green. pixel_cb subtracts a fixed constant from each of the three readings,
		// adds them to the value and clamps the sum to 0..1.
		super("precision highp float;" +
                      "varying highp vec2 textureCoordinate;\n" +
                      " varying highp vec2 textureCoordinate2;\n" +
                      " varying highp vec2 textureCoordinate3;\n" +
                      " varying highp vec2 textureCoordinate4;\n\n" +

                      " uniform sampler2D inputImageTexture;\n" +
                      " uniform sampler2D inputImageTexture2;\n" +
                      " uniform sampler2D inputImageTexture3;\n" +
                      " uniform sampler2D inputImageTexture4;\n" +
                      " uniform int shadowShiftR;\n" +
                      " uniform int shadowShiftG;\n" +
                      " uniform int shadowShiftB;\n" +
                      " uniform int midShiftR;\n" +
                      " uniform int midShiftG;\n" +
                      " uniform int midShiftB;\n" +
                      " uniform int highlightShiftR;\n" +
                      " uniform int highlightShiftG;\n" +
                      " uniform int highlightShiftB;\n" +
                      "highp float adjust(sampler2D map, highp float val, highp float shift)\n" +
                      "{\n" +
                      "   highp vec2 mapIdx = vec2(val,shift);\n" +
                      "   highp vec4 value = texture2D(map, mapIdx);\n" +
                      "   return value.g;\n" +
                      "}\n" +
                      "highp float pixel_cb(highp float val,highp float sshift,highp float mshift,highp float hshift){\n" +
                      "    highp float shadow;\n" +
                      "    highp float midtone;\n" +
                      "    highp float highlight;\n" +
                      "    highp float value;\n" +
                      "    shadow = adjust(inputImageTexture2,val,sshift);\n" +
                      "    midtone = adjust(inputImageTexture3,val,mshift);\n" +
                      "    highlight = adjust(inputImageTexture4,val,hshift);\n" +
                      "    shadow = shadow - 0.392156;\n" +
                      "    midtone = midtone - 0.125490;\n" +
                      "    highlight = highlight - 0.282352;\n" +
                      "    value = val +shadow + midtone +highlight;\n" +
                      "    value = clamp(value,0.0,1.0);\n" +
                      "    return value;\n" +
                      "}\n" +
                      " \n" +
                      " void main()\n" +
                      " {\n" +
                      "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                      "    highp float r = textureColor.r;\n" +
                      "    highp float g = textureColor.g;\n" +
                      "    highp float b = textureColor.b;\n" +
                      "    highp float shadowRIndex = float(shadowShiftR);\n" +
                      "    shadowRIndex = (shadowRIndex+100.0)/200.0;\n" +
                      "    highp float mintoneRIndex = float(midShiftR);\n" +
                      "    mintoneRIndex = (mintoneRIndex+100.0)/200.0;\n" +
                      "    highp float highlightRIndex= float(highlightShiftR);\n" +
                      "    highlightRIndex = (highlightRIndex+100.0)/200.0;\n" +
                      "    highp float shadowGIndex= float(shadowShiftG);\n" +
                      "    shadowGIndex = (shadowGIndex+100.0)/200.0;\n" +
                      "    highp float mintoneGIndex= float(midShiftG);\n" +
                      "    mintoneGIndex = (mintoneGIndex+100.0)/200.0;\n" +
                      "    highp float highlightGIndex= float(highlightShiftG);\n" +
                      "    highlightGIndex = (highlightGIndex+100.0)/200.0;\n" +
                      "    highp float shadowBIndex= float(shadowShiftB);\n" +
                      "    shadowBIndex = (shadowBIndex+100.0)/200.0;\n" +
                      "    highp float mintoneBIndex= float(midShiftB);\n" +
                      "    mintoneBIndex = (mintoneBIndex+100.0)/200.0;\n" +
                      "    highp float highlightBIndex= float(highlightShiftB);\n" +
                      "    highlightBIndex = (highlightBIndex+100.0)/200.0;\n" +
                      "    float outR = pixel_cb(r,shadowRIndex,mintoneRIndex,highlightRIndex);\n" +
                      "    float outG = pixel_cb(g,shadowGIndex,mintoneGIndex,highlightGIndex);\n" +
                      "    float outB = pixel_cb(b,shadowBIndex,mintoneBIndex,highlightBIndex);\n" +
                      "    gl_FragColor = vec4(outR,outG,outB,1.0);\n" +
                      " }");

		//进一步求出hue,adjust hue
        int smallValue = Math.min(Math.min(midR, midG), midB);
       	// Subtracting the smallest midtone value makes all three non-negative with at least one
       	// zero; for example, (40, 10, 25) becomes (30, 0, 15).
       	int midRMinus = midR - smallValue;
        int midGMinus = midG - smallValue;
        int midBMinus = midB - smallValue;
        int bigMidValue;
        int smallMidValue;
	    int bigIndex;
	    int smallIndex;
	    int midIndex;
        // Red and green are ordered first, and a tie makes green the larger. Blue then replaces
        // the larger if it exceeds it, or the smaller if it is below it. The two tests cannot both
        // pass, so bigIndex and smallIndex always differ.
        if (midRMinus > midGMinus) {
            bigIndex = 0;
            smallIndex = 1;
            smallMidValue = midGMinus;
            bigMidValue = midRMinus;
        } else {
            bigIndex = 1;
            smallIndex = 0;
            smallMidValue = midRMinus;
            bigMidValue = midGMinus;
        }
        if (bigMidValue < midBMinus) {
            bigIndex = 2;
            bigMidValue = midBMinus;
        }
        if(smallMidValue > midBMinus) {
            smallIndex = 2;
            smallMidValue = midBMinus;
        }
        // Indices 0, 1 and 2 sum to 3, so this yields the remaining channel; for (30, 0, 15), big
        // is 0, small is 1 and mid is 2.
        midIndex = 3 - bigIndex - smallIndex;
        // The total minus the largest and smallest leaves the middle value, 15 in the example.
        int hue = (midRMinus + midGMinus + midBMinus) - bigMidValue - smallMidValue;
		//adjust order
	    if(smallIndex == 0 ) {
		   // The smallest channel becomes the negative of the largest, so the example gets green =
		   // -30.
		   midRMinus = -bigMidValue;
	    } else if ( smallIndex == 1) {
		    midGMinus = -bigMidValue;
	    } else if( smallIndex == 2) {
		    midBMinus = -bigMidValue;
	    }
	    // The middle channel becomes 2 * hue - big, giving blue = 2 * 15 - 30 = 0. The largest
	    // keeps its value, so the example ends as (30, -30, 0). With three equal inputs every
	    // offset is 0.
	    if(midIndex == 0 ) {
		    midRMinus = 2 * hue - bigMidValue;
	    } else if ( midIndex == 1) {
		    midGMinus = 2 * hue - bigMidValue;
	    } else if( midIndex == 2) {
		    midBMinus = 2 * hue - bigMidValue;
	    }

		// Shadow offsets are relative to the largest shadow value; for example, (10, 30, 20) gives
		// (-20, 0, -10).
		int temp = Math.max(Math.max(shadowR,shadowG),shadowB);
		shadowROffset = shadowR - temp;
		shadowGOffset = shadowG - temp;
		shadowBOffset = shadowB - temp;


		midROffset = midRMinus;
		midGOffset = midGMinus;
		midBOffset = midBMinus;

		// Highlight offsets are relative to the smallest value; for example, (5, 15, 10) gives (0,
		// 10, 5).
		temp = Math.min(Math.min(highlightR, highlightG), highlightB);
		highlightROffset = highlightR - temp;
		highlightGOffset = highlightG - temp;
		highlightBOffset = highlightB - temp;
	}

	@Override
	public void onInit() {
		// The base setup runs first so the program exists before its uniforms are looked up.
		super.onInit();
		shadowShiftRLocation = GLES20.glGetUniformLocation(getProgram(), "shadowShiftR");
		shadowShiftGLocation = GLES20.glGetUniformLocation(getProgram(), "shadowShiftG");
		shadowShiftBLocation = GLES20.glGetUniformLocation(getProgram(), "shadowShiftB");
		midShiftRLocation = GLES20.glGetUniformLocation(getProgram(), "midShiftR");
		midShiftGLocation = GLES20.glGetUniformLocation(getProgram(), "midShiftG");
		midShiftBLocation = GLES20.glGetUniformLocation(getProgram(), "midShiftB");
		highlightShiftRLocation = GLES20.glGetUniformLocation(getProgram(), "highlightShiftR");
		highlightShiftGLocation = GLES20.glGetUniformLocation(getProgram(), "highlightShiftG");
		highlightShiftBLocation = GLES20.glGetUniformLocation(getProgram(), "highlightShiftB");
	}

	@Override
	public void onInitialized() {
		// Uploads the constructor's offsets to the locations found in onInit, so onInit must have
		// run first.
		super.onInitialized();
		setInteger(shadowShiftRLocation, shadowROffset);
		setInteger(shadowShiftGLocation, shadowGOffset);
		setInteger(shadowShiftBLocation, shadowBOffset);
		setInteger(midShiftRLocation, midROffset);
		setInteger(midShiftGLocation, midGOffset);
		setInteger(midShiftBLocation, midBOffset);
		setInteger(highlightShiftRLocation, highlightROffset);
		setInteger(highlightShiftGLocation, highlightGOffset);
		setInteger(highlightShiftBLocation, highlightBOffset);
	}

}

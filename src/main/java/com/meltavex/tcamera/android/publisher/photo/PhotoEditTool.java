/*
 * Lists the photo edit tools: crop, rotate and three tone adjustments.
 */
package com.meltavex.tcamera.android.publisher.photo;

public enum PhotoEditTool {
	Crop, Rotate, Brightness, Contrast, Saturation,
}

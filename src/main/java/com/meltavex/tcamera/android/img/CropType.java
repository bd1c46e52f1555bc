/*
 * Lists three crop modes: no crop, crop from the head, and crop from the middle.
 */
package com.meltavex.tcamera.android.img;

public enum CropType {
	CROP_NOTHING, CROP_HEAD, CROP_MIDDLE
}

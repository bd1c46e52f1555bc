/*
 * Callbacks that receive the start, result and failure of a filter run.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.graphics.Bitmap;

public interface PhotoFilterListener {
	void onProcessStarted();

	void onPhotoProcessed(Bitmap result);
	
	void onProcessFailed();
}

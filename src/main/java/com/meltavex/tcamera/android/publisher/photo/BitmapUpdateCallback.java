/*
 * Callback interface that passes one updated bitmap to a listener.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.graphics.Bitmap;

public interface BitmapUpdateCallback {
	void onBitmapUpdated(Bitmap updatedBitmap);
}

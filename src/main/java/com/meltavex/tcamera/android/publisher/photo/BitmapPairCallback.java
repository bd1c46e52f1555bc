/*
 * Callback interface that hands a listener two bitmaps in one call.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.graphics.Bitmap;

public interface BitmapPairCallback {
	void onBitmapPairReady(Bitmap dst1, Bitmap dst2);
}

/*
 * Callback interface that hands one finished bitmap to a listener.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.graphics.Bitmap;

public interface BitmapCallback {
	void onBitmapReady(Bitmap bitmap);
}

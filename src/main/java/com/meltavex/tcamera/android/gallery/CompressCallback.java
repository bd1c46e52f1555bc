/*
 * Receives the outcome of an image compression: done or failed.
 */
package com.meltavex.tcamera.android.gallery;

public interface CompressCallback {
	public void onCompressDone();

	public void onCompressFailed();
}

/*
 * Receives a playback position; SquareSeekListener calls it when the seek bar is released.
 */
package com.meltavex.tcamera.android.ui.video;

public interface ProgressCallback {

	public void onProgress(int position);// 回调
}

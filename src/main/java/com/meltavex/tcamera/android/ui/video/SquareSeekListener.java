/*
 * Passes the seek bar's final progress to SquareRectView's progressListener when the user lets go.
 * Movement during a drag is ignored.
 */
package com.meltavex.tcamera.android.ui.video;

import android.widget.SeekBar;

class SquareSeekListener implements SeekBar.OnSeekBarChangeListener {
	final SquareRectView squareView;
	SquareSeekListener(SquareRectView squareView) {
		this.squareView = squareView;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// With no listener set, the release is dropped.
		if (squareView.progressListener != null) {
			squareView.progressListener.onProgress(seekBar.getProgress());
		}
	}
}

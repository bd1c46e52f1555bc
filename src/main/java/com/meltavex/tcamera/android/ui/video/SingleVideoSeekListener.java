/*
 * Seek bar listener for SingleVideoView. On touch release it seeks the player to the bar's
 * progress and records that value for getSeekPosition.
 */
package com.meltavex.tcamera.android.ui.video;

import android.widget.SeekBar;

class SingleVideoSeekListener implements SeekBar.OnSeekBarChangeListener {
	final SingleVideoView videoView;
	int seekPosition;
	SingleVideoSeekListener(SingleVideoView videoView) {
		this.videoView = videoView;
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
		// With no player, or while idle or loading, the release does nothing and seekPosition
		// keeps its previous value.
		if (videoView.mediaPlayer == null || videoView.playState == PlayerState.IDLE || videoView.playState == PlayerState.LOADING) {
			return;
		}
		this.seekPosition = seekBar.getProgress();
		videoView.mediaPlayer.seekTo(this.seekPosition);
	}
	
	public int getSeekPosition() {
		return seekPosition;
	}
}

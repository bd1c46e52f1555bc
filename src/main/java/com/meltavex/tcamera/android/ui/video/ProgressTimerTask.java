/*
 * Repeating timer work for SingleVideoView, run only while it has a media player. When playing or
 * paused it posts a loading-indicator refresh to the application handler. When playing with the
 * seek bar not held, it sends message 0 to progressHandler.
 */
package com.meltavex.tcamera.android.ui.video;

import com.meltavex.tcamera.android.base.TCameraApplication;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {
	final SingleVideoView videoView;
    ProgressTimerTask(SingleVideoView videoView) {
    	super();
		this.videoView = videoView;
	}
    
	@Override
	public void run() {
		if (videoView.mediaPlayer != null) {
	        // TimerTask.run executes on the Timer's own thread, so the view update is posted to
	        // the application handler.
	        TCameraApplication.getHandler().post(new Runnable() {
	          @Override
	          public void run() {
	            if (videoView.playState == PlayerState.PLAYING || videoView.playState == PlayerState.PAUSING) {
	              videoView.updateLoadingIndicator();
	            }
	          }
	        });
	        
	        // Skipped while the bar is pressed, so timer ticks don't overwrite a drag in progress.
	        if (videoView.playState == PlayerState.PLAYING
	            && !videoView.seekBar.isPressed()) {
	          videoView.progressHandler.sendEmptyMessage(0);
	        }
		}
	}
}

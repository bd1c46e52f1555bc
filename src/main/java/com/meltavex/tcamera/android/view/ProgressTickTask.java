/*
 * Timer task that, on each run, posts a message with code 256 to the progress bar's handler;
 * progressBar must be assigned before the timer first runs it.
 */
package com.meltavex.tcamera.android.view;

import java.util.TimerTask;

class ProgressTickTask extends TimerTask {
	RoteProgressBar progressBar;

	@Override
	public void run() {
		progressBar.handler.obtainMessage(256)
				.sendToTarget();
	}
}

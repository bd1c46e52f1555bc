/*
 * Spins the image while the view is attached to a window. Attaching starts a timer and detaching
 * cancels it, so ticks stop with the view. Each tick runs on the main looper and adds 30 degrees.
 */
package com.meltavex.tcamera.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Timer;

/**
 * An image that turns while shown; a ProgressTickTask on a Timer posts message 256 to the handler,
 * and each one turns the image a step further.
 */
public class RoteProgressBar extends ImageView {

	private static final int STEP_DEGREES = 30;
	private static final long TICK_MS = 80;

	private float degrees = 0;
	private Timer timer;

	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 256) {
				// The modulo keeps degrees between 0 and 330, so 330 plus 30 wraps to 0 rather
				// than reaching 360.
				degrees = (degrees + STEP_DEGREES) % 360;
				setRotation(degrees);
			}
		}
	};

	public RoteProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		start();
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}

	public void start() {
		// A second start is a no-op while a timer runs. stop nulls the field so the next start
		// builds a new Timer, because a cancelled Timer cannot schedule again.
		if (timer == null) {
			ProgressTickTask task = new ProgressTickTask();
			task.progressBar = this;
			timer = new Timer();
			// With a delay of 0 the first tick fires at once, then again every 80 ms.
			timer.schedule(task, 0, TICK_MS);
		}
	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}

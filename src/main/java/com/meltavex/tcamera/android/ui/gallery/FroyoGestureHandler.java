/*
 * Extends the multi-touch handler with pinch detection: isTracking reports true while a two-finger
 * scale gesture is in progress, so callers can tell a pinch from a one-finger drag.
 */
package com.meltavex.tcamera.android.ui.gallery;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Adds pinch detection to the multi-touch handler: while two fingers pinch, isTracking() is true.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
class FroyoGestureHandler extends MultiTouchGestureHandler {
	private final ScaleGestureDetector scaleDetector;

	public FroyoGestureHandler(Context context) {
		super(context);
		// The listener does nothing; only isInProgress is read.
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener());
	}

	@Override
	public boolean isTracking() {
		return scaleDetector.isInProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Fed before the parent so isTracking already reflects this event while the parent handles
		// it.
		scaleDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}

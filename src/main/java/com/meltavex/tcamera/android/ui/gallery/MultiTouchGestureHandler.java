/*
 * Extends the single-touch tracker so coordinates come from one tracked finger instead of whatever
 * pointer is first. onTouchEvent updates the tracked pointer id on down, up, cancel and
 * pointer-up, recomputes that pointer's index, then defers to the base class, whose coordinate
 * reads go through the getEventX/getEventY overrides here.
 */
package com.meltavex.tcamera.android.ui.gallery;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

@TargetApi(Build.VERSION_CODES.ECLAIR)
class MultiTouchGestureHandler extends SingleTouchGestureHandler {
	private int pointerId = MotionEvent.INVALID_POINTER_ID;
	private int pointerIndex = 0;

	public MultiTouchGestureHandler(Context context) {
		super(context);
	}

	@Override
	float getEventX(MotionEvent event) {
		// If the stored index does not fit this event, the read falls back to the primary
		// pointer's coordinate.
		try {
			 return event.getX(pointerIndex);
		} catch (Exception e) {
			 return event.getX();
		}
	}
	
	@Override
	float getEventY(MotionEvent event) {
		try {
			return event.getY(pointerIndex);
		} catch (Exception e) {
			return event.getY();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking strips the pointer-index bits, so a pointer-up matches whichever finger lifted.
		final int action = event.getAction() & MotionEvent.ACTION_MASK;

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				pointerId = event.getPointerId(0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pointerId = MotionEvent.INVALID_POINTER_ID;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				final int index = MotionEventUtils.getPointerIndex(event.getAction());
				final int pointerId = event.getPointerId(index);

				if (pointerId == this.pointerId) {
					// When the tracked finger lifts, tracking moves to the other of the first two
					// pointers and lastX/lastY jump to it, so the next move gives no sudden delta.
					final int newIndex = index == 0 ? 1 : 0;
					this.pointerId = event.getPointerId(newIndex);

					lastX = event.getX(newIndex);
					lastY = event.getY(newIndex);
				}
				break;
		}

		// 找到当前跟踪的手指的索引, 没有时使用ID为0的手指
		pointerIndex = event.findPointerIndex(pointerId != MotionEvent.INVALID_POINTER_ID ? pointerId : 0);
		
		// The base handler must run after pointerIndex is updated, because its coordinate reads
		// use it.
		return super.onTouchEvent(event);
	}
}

/*
 * Turns touch events into drag, drag-from-start and fling callbacks on the listener. A down starts
 * a VelocityTracker and records the start point; moves become drags once they pass the touch slop;
 * an up may report a fling from the measured velocity. Coordinates are read through
 * getEventX/getEventY so a subclass can choose the pointer.
 */
package com.meltavex.tcamera.android.ui.gallery;

import android.content.Context;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

class SingleTouchGestureHandler extends GestureHandler {
	/**
	 * 最小移动速度
	 */
	final float minFlingVelocity;
	/**
	 * 最小移动距离
	 */
	final float touchSlop;

	float lastX;
	float lastY;

	float downX;
	float downY;

	private boolean isDragging;
	private VelocityTracker velocityTracker;

	public SingleTouchGestureHandler(Context context) {
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		touchSlop = configuration.getScaledTouchSlop();
	}

	@Override
	public boolean isTracking() {
		// Always reports not tracking, whatever the drag state.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The raw action is compared without masking, so pointer-down and pointer-up actions
		// carrying index bits match no case here.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(event);

				lastX = getEventX(event);
				lastY = getEventY(event);

				downX = lastX;
				downY = lastY;

				isDragging = false;
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				final float x = getEventX(event);
				final float y = getEventY(event);

				final float dx = x - lastX;
				final float dy = y - lastY;

				if (!isDragging) {
					// lastX/lastY stay at the down point until a drag starts, so the slop is
					// measured from there; with a slop of 8, a move of (6, 8) gives a distance of
					// 10 and starts the drag.
					isDragging = FloatMath.sqrt(dx * dx + dy * dy) >= touchSlop;
				}

				if (isDragging) {
					listener.onDrag(dx, dy);

					// The last point advances only while dragging, so each onDrag carries the
					// delta since the previously reported move.
					lastX = x;
					lastY = y;

					if (velocityTracker != null)
						velocityTracker.addMovement(event);
				}
				
				// Every one-finger move reports the offset as start minus current, whether or not
				// a drag has begun.
				if (null != listener && event.getPointerCount() == 1) {
					listener.onDragFromStart(downX - x, downY - y);
				}
				
				break;
			}

			case MotionEvent.ACTION_UP:
				if (isDragging && velocityTracker != null) {
					lastX = getEventX(event);
					lastY = getEventY(event);

					velocityTracker.addMovement(event);
					// Velocity is in pixels per second; a fling is reported with negated velocity
					// once either axis reaches the system minimum.
					velocityTracker.computeCurrentVelocity(1000);

					final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
							.getYVelocity();

					if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
						listener.onFling(lastX, lastY, -vX, -vY);
					}
				}
				
				if (null != listener) {
					listener.onDragFromStart(downX - getEventX(event), downY - getEventY(event));
				}
			// UP falls through here, so the tracker is recycled on both up and cancel.
			case MotionEvent.ACTION_CANCEL:
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
		}

		return true;
	}
	
	float getEventX(MotionEvent event) {
		return event.getX();
	}
	
	float getEventY(MotionEvent event) {
		return event.getY();
	}
}

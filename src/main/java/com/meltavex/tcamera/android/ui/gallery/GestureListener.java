package com.meltavex.tcamera.android.ui.gallery;

/**
 * Receives the drags and flings a GestureHandler makes out of raw touches.
 */
public interface GestureListener {

	/**
	 * A move of (dx, dy) since the last reported position.
	 */
	public void onDrag(float dx, float dy);

	/**
	 * The offset of the finger from where it went down, positive when it moved left or up.
	 */
	public void onDragFromStart(float dx, float dy);

	/**
	 * A fling released at (x, y), with negated velocities in pixels per second.
	 */
	public void onFling(float x, float y, float velocityX, float velocityY);
}

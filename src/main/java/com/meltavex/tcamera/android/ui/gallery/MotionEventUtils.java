package com.meltavex.tcamera.android.ui.gallery;

import android.view.MotionEvent;

/**
 * Reads the parts of a MotionEvent action code.
 */
class MotionEventUtils {

	/**
	 * The index of the pointer a POINTER_DOWN or POINTER_UP action is about.
	 */
	static int getPointerIndex(int action) {
		// Example: an action of 0x0105 gives pointer index 1.
		return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}
}

/*
 * Picks a touch-gesture tracker suited to the running Android version and gives it the listener
 * that receives the drag and fling callbacks, which subclasses produce from raw MotionEvents.
 */
package com.meltavex.tcamera.android.ui.gallery;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

public abstract class GestureHandler {
		
	GestureListener listener;
	
	public abstract boolean onTouchEvent(MotionEvent event);
	
	public abstract boolean isTracking();
	
	public static GestureHandler create(Context context, GestureListener listener) {
		GestureHandler gestureHandler = null;
		
		int sdkVersion = Build.VERSION.SDK_INT;
		
		// Below Eclair a single-touch handler is used, below Froyo a multi-touch one, otherwise
		// the Froyo one; the listener is set only after construction, so constructors cannot use
		// it.
		if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
			gestureHandler = new SingleTouchGestureHandler(context);
		} else if (sdkVersion < Build.VERSION_CODES.FROYO) {
			gestureHandler = new MultiTouchGestureHandler(context);
		} else {
			gestureHandler = new FroyoGestureHandler(context);
		}
		gestureHandler.listener = listener;
		return gestureHandler;
	}
}

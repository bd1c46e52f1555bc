/*
 * Turns raw device orientation readings into a right-angle value stored on the shared
 * CameraIntentKeys, then passes the raw reading on.
 */
package com.meltavex.tcamera.android.publisher.camera;

import android.content.Context;
import android.util.Log;
import android.view.OrientationEventListener;

class OrientationListener extends OrientationEventListener {

  final CameraIntentKeys keys;

  public OrientationListener(CameraIntentKeys keys, Context context) {
    super(context);
    this.keys = keys;
  }

  @Override
  public void onOrientationChanged(int orientation) {
    
    Log.d("CameraOrientation", "onOrientationChanged orientation = " + orientation);
    // Readings are skipped when the device reports no usable angle.
    if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
      return;
    }
    // snap to the nearest multiple of 90 degrees
    keys.currentOrientation = ((orientation + 45) / 90 * 90) % 360;
    // For example, 50 gives 95 / 90 * 90 = 90, and 330 gives 375 / 90 * 90 = 360, then 360 % 360 =
    // 0.
    Log.d("CameraOrientation", "onOrientationChanged mCurrentOrientation = " + keys.currentOrientation);
    
    // Receives the raw reading in degrees, not the snapped value.
    keys.updateOrientation(orientation);
  }
}

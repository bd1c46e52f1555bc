package com.meltavex.tcamera.android.publisher.camera;

import android.view.MotionEvent;
import android.view.View;

/**
 * Sends every touch on its view to the activity's gesture detector.
 */
class GestureTouchListener implements View.OnTouchListener {

  final CameraActivity activity;

  GestureTouchListener(CameraActivity cameraActivity) {
    activity = cameraActivity;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // The detector's result decides whether the event is consumed.
    return activity.gestureDetector.onTouchEvent(event);
  }

}

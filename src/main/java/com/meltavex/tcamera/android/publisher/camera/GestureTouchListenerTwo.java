package com.meltavex.tcamera.android.publisher.camera;

import android.view.MotionEvent;
import android.view.View;

/**
 * Same forwarding as GestureTouchListener, used for another view.
 */
class GestureTouchListenerTwo implements View.OnTouchListener {

  final CameraActivity activity;

  GestureTouchListenerTwo(CameraActivity cameraActivity) {
    activity = cameraActivity;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // The detector's result decides whether the event is consumed.
    return activity.gestureDetector.onTouchEvent(event);
  }
}

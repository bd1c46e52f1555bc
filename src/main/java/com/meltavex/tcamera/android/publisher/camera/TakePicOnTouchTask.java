/*
 * A timer tick that counts up the activity's touch counter and asks the activity to check for a
 * long-press recording.
 */
package com.meltavex.tcamera.android.publisher.camera;

import android.util.Log;

import java.util.TimerTask;

class TakePicOnTouchTask extends TimerTask {

  final CameraActivity activity;

  TakePicOnTouchTask(CameraActivity cameraActivity) {
    activity = cameraActivity;
  }

  @Override
  public void run() {
    activity.touchMillis++;
    // With a counter that starts at zero, the first tick already reaches 1.
    if (activity.touchMillis >= 1) {
      Log.i("jdoe", "TackPicOnTouchTask run  mTackPicOnTouchMill >= 2 " + activity.touchMillis
          + ", mTackPicOnTouching = " + activity.touching);
      activity.checkLongPressRecord();
    }
  }
}

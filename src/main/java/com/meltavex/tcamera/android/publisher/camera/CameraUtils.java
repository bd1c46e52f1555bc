package com.meltavex.tcamera.android.publisher.camera;

import android.hardware.Camera;
import android.os.Build;

public class CameraUtils {

  /**
   * Returns the index of the matching camera when a match exists; without one it returns
   * the back-facing constant.
   */
  public static int getCameraIdForFacing(int cameraFacing) {

    int cameraCount = getCameraCount();
    for (int cameraID = 0; cameraID < cameraCount; cameraID++) {
      Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
      Camera.getCameraInfo(cameraID, cameraInfo);
      if (cameraInfo.facing == cameraFacing) {
        return cameraID;
      }
    }

    return Camera.CameraInfo.CAMERA_FACING_BACK;
  }

  public static boolean isGingerbreadOrLater() {
    // Strictly above 9, so API 9 itself counts as false.
    return Build.VERSION.SDK_INT > 9;
  }

  public static boolean isIceCreamSandwichOrLater() {
    return Build.VERSION.SDK_INT >= 14;
  }

  public static int getCameraCount() {
    return Camera.getNumberOfCameras();
  }

}

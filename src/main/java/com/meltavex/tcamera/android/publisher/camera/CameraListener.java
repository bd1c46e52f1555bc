/*
 * Callbacks for camera ready and stopped, and a result of selected image URIs with a publish flag.
 */
package com.meltavex.tcamera.android.publisher.camera;

import android.net.Uri;

import java.util.ArrayList;

public interface CameraListener {
  public void onCameraReady();

  public void onCameraResult(boolean needPublish, ArrayList<Uri> mSelectedImageUri);

  public void onCameraStop();
}

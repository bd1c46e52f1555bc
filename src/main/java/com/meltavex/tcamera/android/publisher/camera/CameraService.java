/*
 * An Android service whose onBind returns null, so binding to it gives no interface.
 */
package com.meltavex.tcamera.android.publisher.camera;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CameraService extends Service {

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

}

/*
 * Stops the owning upload service when the log-out broadcast arrives; the service registers it in
 * onCreate and unregisters it in onDestroy.
 */
package com.meltavex.tcamera.android.photo.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LogoutReceiver
  extends BroadcastReceiver
{
  final PicturesUploadService service;

  LogoutReceiver(PicturesUploadService service)
  {
    this.service = service;
  }
  
  public void onReceive(Context context, Intent intent)
  {
    this.service.stopSelf();
  }
}

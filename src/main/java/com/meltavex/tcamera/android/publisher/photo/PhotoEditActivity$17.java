package com.meltavex.tcamera.android.publisher.photo;

import android.view.View;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.utils.CameraPrefs;

class PhotoEditActivity$17
  implements View.OnClickListener
{
  final PhotoEditActivity activity;

  PhotoEditActivity$17(PhotoEditActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    // The edit is cancelled first. The last capture is deleted only when originals are not kept
    // and the capture went straight to editing.
    this.activity.cancelEdit();
    if ((!new CameraPrefs(TCameraApplication.getAppContext()).isSaveOriginalImg()) && (new CameraPrefs(TCameraApplication.getAppContext()).isGotoPhotoEdit()))
      this.activity.deleteLastCapturedPhoto();
  }
}

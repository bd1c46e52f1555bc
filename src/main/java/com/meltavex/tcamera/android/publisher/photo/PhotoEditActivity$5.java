package com.meltavex.tcamera.android.publisher.photo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltavex.tcamera.android.publisher.camera.CameraExtras;
import com.meltavex.tcamera.android.utils.AppUtils;

class PhotoEditActivity$5 extends BroadcastReceiver
{
  final PhotoEditActivity activity;

  PhotoEditActivity$5(PhotoEditActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    boolean success = intent.getBooleanExtra(CameraExtras.EXTRA_RESULT, false);
    AppUtils.debug("onReceive() success = " + success);
    // A failed result closes the screen.
    if (!success)
    {
      this.activity.finish();
      return;
    }
    this.activity.photoInfoList = intent.getExtras().getParcelableArrayList(CameraExtras.EXTRA_PHOTO_LIST);
    this.activity.currentPhotoPath = this.activity.loadCurrentPhoto();
    this.activity.sourceBitmap = PhotoEditActivity.loadBitmap(this.activity, true);
    // With no bitmap, it returns before the loading state is cleared or the editor is created.
    if (this.activity.sourceBitmap == null)
      return;
    this.activity.previewImage.setImageBitmap(this.activity.sourceBitmap);
    PhotoEditActivity.setPreviewLoading(this.activity, false);
    // The editor is created only after the bitmap is loaded, and the effect is applied last, once
    // sizes and thumbnails are set.
    this.activity.createImageEditor();
    this.activity.computeMaxImageSize();
    if (this.activity.thumbAdapter != null)
      this.activity.thumbAdapter.setPhotos(this.activity.photoInfoList);
    this.activity.imageEditor.applyEffect(this.activity.filterType, this.activity.progress, this.activity.brightness, this.activity.contrast, this.activity.saturation);
  }
}

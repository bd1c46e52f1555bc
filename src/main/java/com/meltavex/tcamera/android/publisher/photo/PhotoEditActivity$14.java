package com.meltavex.tcamera.android.publisher.photo;

import android.util.Log;

import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;

class PhotoEditActivity$14
  implements PhotoSaveListener
{
  final PhotoEditActivity activity;

  PhotoEditActivity$14(PhotoEditActivity activity)
  {
    this.activity = activity;
  }

  /**
   * The pending count is decremented on failure too, so onPhotoSaveDone sees every save finish.
   */
  @Override
  public void onSaveFailed()
  {
    Log.e("PhotoEditActivity", "saveEditedPhoto onSaveFailed");
    this.activity.pendingSaveCount--;
    this.activity.onPhotoSaveDone();
  }

  @Override
  public void onSaveSuccess(String originPhotoPath, String savePath, int photoIndex)
  {
    Log.d("PhotoEditActivity", "saveEditedPhoto onSaveSuccess originPhotoPath = " + originPhotoPath + " savePath = " + savePath + " photoIndex = " + photoIndex);
    // When the activity is finishing it returns early, before the pending count is decremented.
    if ((this.activity == null) || (this.activity.isFinishing())) {
      return;
    }
    // photoIndex must be a valid index into photoInfoList. The saved path replaces originalPath
    // before the edited-photo service starts.
    if ((this.activity.photoInfoList != null) && (this.activity.thumbAdapter != null)) {
      ((PhotoInfoModel)this.activity.photoInfoList.get(photoIndex)).originalPath = savePath;
      this.activity.thumbAdapter.notifyDataSetChanged();
      PhotoEditActivity.startEditedPhotoService(this.activity, (PhotoInfoModel)this.activity.photoInfoList.get(photoIndex));
    }
    this.activity.pendingSaveCount--;
    this.activity.onPhotoSaveDone();
  }
}

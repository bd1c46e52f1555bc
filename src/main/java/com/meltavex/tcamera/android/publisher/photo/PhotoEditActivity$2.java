package com.meltavex.tcamera.android.publisher.photo;

import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;
import com.meltavex.tcamera.android.publisher.photo.stamp.StampEditCallback;
import com.meltavex.tcamera.android.publisher.photo.stamp.StampUtils;

class PhotoEditActivity$2
  implements StampEditCallback
{
  final PhotoEditActivity activity;

  PhotoEditActivity$2(PhotoEditActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Every edit event marks the photo dirty so that changes are detected later.
   */
  @Override
  public void refresh()
  {
    this.activity.isDirty = true;
  }

  @Override
  public void selectStamp(Stamp stamp)
  {
    PhotoEditActivity.applyStamp(this.activity, stamp);
  }

  /**
   * Layer changes are ignored.
   */
  @Override
  public void setStampLayer(StampUtils stampUtils, int layer)
  {
  }

  /**
   * Hides the child list whatever the flag is.
   */
  @Override
  public void setStampVisible(StampUtils stampUtils, boolean flag)
  {
    this.activity.hideStampChildList();
  }

  @Override
  public void onEditStart()
  {
    this.activity.isDirty = true;

  }

  @Override
  public void onEditEnd()
  {
    this.activity.isDirty = true;

  }

  @Override
  public void onStampDeleted()
  {
    this.activity.isDirty = true;

  }

  @Override
  public void onZoomChanged()
  {
    this.activity.isDirty = true;
  }
}

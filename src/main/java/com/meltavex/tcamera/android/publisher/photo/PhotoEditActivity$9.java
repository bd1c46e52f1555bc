/*
 * Global-layout listener for a PhotoEditActivity: on each layout pass while the activity's
 * hasLayoutListener flag is set, it assigns a new GuidePopup to the activity's guidePopup.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.view.ViewTreeObserver;

import com.meltavex.tcamera.android.ui.view.GuidePopup;

class PhotoEditActivity$9
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  final PhotoEditActivity activity;

  PhotoEditActivity$9(PhotoEditActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onGlobalLayout()
  {
    if (this.activity.hasLayoutListener)
      this.activity.guidePopup = new GuidePopup(this.activity);
  }
}

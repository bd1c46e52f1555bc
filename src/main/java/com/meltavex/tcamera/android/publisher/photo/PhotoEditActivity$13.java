package com.meltavex.tcamera.android.publisher.photo;

import android.view.animation.AlphaAnimation;

class PhotoEditActivity$13
  implements Runnable
{
  final PhotoEditActivity activity;

  PhotoEditActivity$13(PhotoEditActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    // The task may run after the activity starts finishing, so it does nothing in that case or
    // when there is no progress text.
    if ((this.activity != null) && (!this.activity.isFinishing()) && (this.activity.progressText != null))
    {
      // The fade is created once and reused on later runs.
      if (this.activity.fadeAnimation == null)
      {
        this.activity.fadeAnimation = new AlphaAnimation(1.0F, 0.0F);
        this.activity.fadeAnimation.setDuration(500L);
      }
      this.activity.progressText.clearAnimation();
      this.activity.progressText.startAnimation(this.activity.fadeAnimation);
      this.activity.progressText.setVisibility(8);
    }
  }
}

/*
 * Click listener that asks the owning activity to open its stamp library whenever the view is
 * tapped.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.view.View;

//贴纸

class PhotoEditActivity$1
  implements View.OnClickListener
{
  final PhotoEditActivity activity;

  PhotoEditActivity$1(PhotoEditActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.openStampLibrary();
  }
}

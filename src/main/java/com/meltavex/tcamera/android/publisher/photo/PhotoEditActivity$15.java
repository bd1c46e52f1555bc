/*
 * Touch listener that returns true for every event, so the view it is set on never runs its own
 * touch handling.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.view.MotionEvent;
import android.view.View;

//禁用子控件
class PhotoEditActivity$15
  implements View.OnTouchListener
{
  final PhotoEditActivity activity;

  PhotoEditActivity$15(PhotoEditActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    return true;
  }
}

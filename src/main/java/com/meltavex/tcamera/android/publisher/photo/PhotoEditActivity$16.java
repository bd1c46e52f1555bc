/*
 * Touch listener that returns false for every event, so each touch still reaches the view's own
 * handling.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.view.MotionEvent;
import android.view.View;

class PhotoEditActivity$16
  implements View.OnTouchListener
{
  final PhotoEditActivity activity;

  PhotoEditActivity$16(PhotoEditActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    return false;
  }
}

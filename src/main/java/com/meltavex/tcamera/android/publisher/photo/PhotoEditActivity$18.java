/*
 * Click listener tied to the activity; its onClick body is empty, so a click changes no state.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.view.View;

class PhotoEditActivity$18
  implements View.OnClickListener
{
  final PhotoEditActivity activity;

  PhotoEditActivity$18(PhotoEditActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
  }
}

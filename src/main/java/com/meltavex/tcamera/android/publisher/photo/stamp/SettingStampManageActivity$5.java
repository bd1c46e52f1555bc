package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.view.View;

/**
 * Negative button of the delete dialog; it leaves the selection and edit mode as they are.
 */
class SettingStampManageActivity$5
  implements View.OnClickListener
{
  final SettingStampManageActivity activity;

  SettingStampManageActivity$5(SettingStampManageActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
  }
}

package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.view.View;

class SettingStampManageActivity$3
  implements View.OnClickListener
{
  final SettingStampManageActivity activity;

  SettingStampManageActivity$3(SettingStampManageActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Deletion is never done directly; it always goes through the confirmation dialog.
   */
  public final void onClick(View view)
  {
    this.activity.showDeleteConfirmDialog();
  }
}

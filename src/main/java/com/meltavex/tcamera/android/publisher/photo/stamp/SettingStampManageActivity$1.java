package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.view.View;

import com.meltavex.tcamera.android.setting.PreferenceStore;

class SettingStampManageActivity$1
  implements View.OnClickListener
{
  final SettingStampManageActivity activity;

  SettingStampManageActivity$1(SettingStampManageActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Back clears the stored edit flag before leaving, so the next opening of this screen does not
   * start in edit mode.
   */
  public final void onClick(View view)
  {
    PreferenceStore.getInstance().setEditDeleteStamps(false);
    this.activity.finishActivity(true, false);
  }
}

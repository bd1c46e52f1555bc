package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.view.View;

import com.meltavex.tcamera.android.setting.PreferenceStore;

class SettingStampManageActivity$2
  implements View.OnClickListener
{
  final SettingStampManageActivity activity;

  SettingStampManageActivity$2(SettingStampManageActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Toggles edit mode: the stored flag, the button label and the delete bar switch together, with
   * visibility 0 meaning VISIBLE and 8 meaning GONE.
   */
  public final void onClick(View view)
  {
    if (!PreferenceStore.getInstance().isEditDeleteStamps())
    {
      PreferenceStore.getInstance().setEditDeleteStamps(true);
      this.activity.titleBarRight.setText("取消");
      this.activity.deleteText.setVisibility(0);
    }
    else
    {
      PreferenceStore.getInstance().setEditDeleteStamps(false);
      this.activity.titleBarRight.setText("编辑");
      this.activity.deleteText.setVisibility(8);
    }
    // Both grids are refreshed, not just the visible page, since both read the same shared flag.
    this.activity.staticFragment.refreshStaticGrid();
    this.activity.dynamicFragment.refreshDiyGrid();
  }
}

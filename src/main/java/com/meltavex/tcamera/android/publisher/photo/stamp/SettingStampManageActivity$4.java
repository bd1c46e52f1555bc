package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.view.View;

import com.meltavex.tcamera.android.setting.PreferenceStore;

class SettingStampManageActivity$4
  implements View.OnClickListener
{
  final SettingStampManageActivity activity;

  SettingStampManageActivity$4(SettingStampManageActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Removes the selected stamps from both pages, then leaves edit mode exactly as the Cancel path
   * of the edit toggle does, hiding the bar (8 is GONE).
   */
  public final void onClick(View view)
  {
    this.activity.staticFragment.removeSelectedStamps();
    this.activity.dynamicFragment.removeSelectedDiyStamps();
    PreferenceStore.getInstance().setEditDeleteStamps(false);
    this.activity.titleBarRight.setText("编辑");
    this.activity.deleteText.setVisibility(8);
    // Refreshing comes after the flag is cleared so the grids redraw without their selection
    // state.
    this.activity.staticFragment.refreshStaticGrid();
    this.activity.dynamicFragment.refreshDiyGrid();
  }
}

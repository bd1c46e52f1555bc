/*
 * Click handler that opens SettingFragment through TerminalActivity.launchFragment. It starts from
 * the profile fragment's activity and passes null as the third argument.
 */
package com.meltavex.tcamera.android.profile;

import android.view.View;

import com.meltavex.tcamera.android.base.activity.TerminalActivity;
import com.meltavex.tcamera.android.setting.SettingFragment;

class SettingClickListener implements View.OnClickListener {
   final ProfileMainFragment fragment;

   SettingClickListener(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      TerminalActivity.launchFragment(this.fragment.getActivity(), SettingFragment.class, null);
   }
}

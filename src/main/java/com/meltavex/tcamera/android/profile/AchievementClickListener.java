/*
 * Opens the achievement card screen from the profile page. On each click it submits an OpLog entry
 * and then launches CardAchievementFragment in the profile fragment's activity with no arguments.
 */
package com.meltavex.tcamera.android.profile;

import android.view.View;

import com.meltavex.tcamera.android.achievement.CardAchievementFragment;
import com.meltavex.tcamera.android.base.activity.TerminalActivity;
import com.meltavex.tcamera.android.oplog.OpLog;

class AchievementClickListener implements View.OnClickListener {
   final ProfileMainFragment fragment;

   AchievementClickListener(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      // The log entry is submitted before the launch, so it is recorded even if the new screen
      // fails to open.
      OpLog.forKey("Tg").action("Bb").submit();
      TerminalActivity.launchFragment(this.fragment.getActivity(), CardAchievementFragment.class, null);
   }
}

/*
 * Switches the profile page to its logged-in layout: both list views are shown, the unlogin and
 * logging-in layouts are hidden, and the framed portrait background is set. The head image then
 * loads DeviceInfo.lastTag; unlike ResumeLoggedInRunnable, there is no null check.
 */
package com.meltavex.tcamera.android.profile;

import android.view.View;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.utils.DeviceInfo;

class ShowLoggedInRunnable implements Runnable {
   final ProfileMainFragment fragment;

   ShowLoggedInRunnable(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void run() {
      this.fragment.unloginLayout.setVisibility(View.GONE);
      this.fragment.loggingInLayout.setVisibility(View.GONE);
      this.fragment.pullListView.setVisibility(View.VISIBLE);
      this.fragment.listView.setVisibility(View.VISIBLE);
      this.fragment.headImgLayout.setBackgroundDrawable(this.fragment.getResources().getDrawable(R.drawable.mypage_portrait_miaobian));
      this.fragment.headImage.loadUri(DeviceInfo.lastTag);
   }
}

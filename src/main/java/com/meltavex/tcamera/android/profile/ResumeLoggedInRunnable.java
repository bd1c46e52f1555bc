/*
 * Switches the profile page to its logged-in layout: the unlogin and logging-in layouts are hidden
 * and both list views are shown. The portrait depends on DeviceInfo.lastTag: when it is null, the
 * plain head drawable is shown and nothing is loaded; otherwise the framed drawable is set and the
 * head image loads that uri.
 */
package com.meltavex.tcamera.android.profile;

import android.view.View;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.utils.DeviceInfo;

class ResumeLoggedInRunnable implements Runnable {
   final ProfileMainFragment fragment;

   ResumeLoggedInRunnable(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void run() {
      this.fragment.unloginLayout.setVisibility(View.GONE);
      this.fragment.loggingInLayout.setVisibility(View.GONE);
      this.fragment.pullListView.setVisibility(View.VISIBLE);
      this.fragment.listView.setVisibility(View.VISIBLE);
      if(DeviceInfo.lastTag == null) {
         this.fragment.headImgLayout.setBackgroundResource(R.drawable.registered_icon_head_portrait);
      } else {
         this.fragment.headImgLayout.setBackgroundResource(R.drawable.mypage_portrait_miaobian);
         this.fragment.headImage.loadUri(DeviceInfo.lastTag);
      }
   }
}

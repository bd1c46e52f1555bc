package com.meltavex.tcamera.android.profile;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.utils.DeviceInfo;

/**
 * Resume-time switch to the logged-in layout. Without a head URL, the default portrait background
 * is used.
 */
class ResumeLoggedInRunnable implements Runnable {
   final ProfileMainFragment fragment;

   ResumeLoggedInRunnable(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void run() {
      this.fragment.unloginLayout.setVisibility(8);
      this.fragment.loggingInLayout.setVisibility(8);
      this.fragment.pullListView.setVisibility(0);
      this.fragment.listView.setVisibility(0);
      if(DeviceInfo.lastTag == null) {
         this.fragment.headImgLayout.setBackgroundResource(R.drawable.registered_icon_head_portrait);
      } else {
         this.fragment.headImgLayout.setBackgroundResource(R.drawable.mypage_portrait_miaobian);
         this.fragment.headImage.loadUri(DeviceInfo.lastTag);
      }
   }
}

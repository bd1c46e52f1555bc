/*
 * On click, logs an operation event and opens the photo picker page through
 * BaseFragmentActivity.startPageWithBundle. UploadPhotosRequest receives the selection or the
 * cancel, and the bundle carries max_count 30 and upload_from 26.
 */
package com.meltavex.tcamera.android.profile;

import android.os.Bundle;
import android.view.View;

import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.oplog.OpLog;

class UploadPhotosClickListener implements View.OnClickListener {
   final ProfileMainFragment fragment;

   UploadPhotosClickListener(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      OpLog.forKey("Tg").action("Ba").submit();
      Bundle bundle = new Bundle();
      bundle.putInt("max_count", 30);
      bundle.putInt("upload_from", 26);
      // The page opens only when the host is a BaseFragmentActivity; with any other host, the
      // click just logs the event.
      if(this.fragment.getActivity() != null && this.fragment.getActivity() instanceof BaseFragmentActivity) {
         UploadPhotosRequest request = new UploadPhotosRequest(this);
         ((BaseFragmentActivity)this.fragment.getActivity()).startPageWithBundle(request, bundle, 30, 0);
      }

   }
}

/*
 * Broadcast receiver that passes every broadcast it gets to the fragment's onLoginFailed; the
 * intent's contents are not read.
 */
package com.meltavex.tcamera.android.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ProfileLogoutReceiver extends BroadcastReceiver {
   final ProfileMainFragment fragment;

   ProfileLogoutReceiver(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      this.fragment.onLoginFailed();
   }
}

/*
 * On any broadcast, clears the profile's items and asks the fragment to reload. The clear is
 * needed because the response handlers append to items, so reloading without it would repeat
 * entries.
 */
package com.meltavex.tcamera.android.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ListUpdateReceiver extends BroadcastReceiver {
   final ProfileMainFragment fragment;

   ListUpdateReceiver(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      this.fragment.items.clear();
      this.fragment.refreshProfile();
   }
}

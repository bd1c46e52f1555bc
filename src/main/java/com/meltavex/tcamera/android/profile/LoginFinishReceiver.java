/*
 * Finishes the activity that hosts the profile fragment whenever this receiver gets a broadcast.
 * The activity is looked up from the fragment when the broadcast arrives, not at construction.
 */
package com.meltavex.tcamera.android.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LoginFinishReceiver extends BroadcastReceiver {
   final ProfileMainFragment fragment;

   LoginFinishReceiver(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      this.fragment.getActivity().finish();
   }
}

package com.meltavex.tcamera.android.profile;

/**
 * Shown while login is in progress. It only swaps the two layouts.
 */
class ProfileMainFragment$16 implements Runnable {
   final ProfileMainFragment fragment;

   ProfileMainFragment$16(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void run() {
      this.fragment.unloginLayout.setVisibility(8);
      this.fragment.loggingInLayout.setVisibility(0);
   }
}

package com.meltavex.tcamera.android.profile;

/**
 * Shown while login is in progress. It only swaps the two layouts.
 */
class ShowLoggingInRunnable implements Runnable {
   final ProfileMainFragment fragment;

   ShowLoggingInRunnable(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void run() {
      this.fragment.unloginLayout.setVisibility(8);
      this.fragment.loggingInLayout.setVisibility(0);
   }
}

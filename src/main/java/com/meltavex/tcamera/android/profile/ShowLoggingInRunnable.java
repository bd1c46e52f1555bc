/*
 * Shows the logging-in layout in place of the unlogin layout; the list views keep whatever
 * visibility they had.
 */
package com.meltavex.tcamera.android.profile;

import android.view.View;

class ShowLoggingInRunnable implements Runnable {
   final ProfileMainFragment fragment;

   ShowLoggingInRunnable(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void run() {
      this.fragment.unloginLayout.setVisibility(View.GONE);
      this.fragment.loggingInLayout.setVisibility(View.VISIBLE);
   }
}

/*
 * Closes the "get more experience" panel. It restores the status bar colour through
 * applyFullAlphaColor, but only when the host is a BaseStatusBarActivity, and then hides
 * getMoreExLayout.
 */
package com.meltavex.tcamera.android.profile;

import android.view.View;

import com.meltavex.tcamera.android.base.activity.BaseStatusBarActivity;

class CloseExperienceRunnable implements Runnable {
   final CloseExperienceClickListener clickListener;

   CloseExperienceRunnable(CloseExperienceClickListener clickListener) {
      this.clickListener = clickListener;
   }

   @Override
   public void run() {
      if(this.clickListener.fragment.getActivity() instanceof BaseStatusBarActivity) {
         ((BaseStatusBarActivity)this.clickListener.fragment.getActivity()).applyFullAlphaColor();
      }

      // The panel is hidden whatever the host activity's type.
      this.clickListener.fragment.getMoreExLayout.setVisibility(View.GONE);
   }
}

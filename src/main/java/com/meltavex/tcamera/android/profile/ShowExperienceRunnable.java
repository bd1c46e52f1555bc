/*
 * Shows the fragment's getMoreExLayout, first applying the page cover color when the host is a
 * BaseStatusBarActivity.
 */
package com.meltavex.tcamera.android.profile;

import android.view.View;

import com.meltavex.tcamera.android.base.activity.BaseStatusBarActivity;

class ShowExperienceRunnable implements Runnable {
   final ShowExperienceClickListener clickListener;

   ShowExperienceRunnable(ShowExperienceClickListener clickListener) {
      this.clickListener = clickListener;
   }

   @Override
   public void run() {
      // instanceof is false for null, so without an activity the color step is skipped but the
      // layout is still shown.
      if(this.clickListener.fragment.getActivity() instanceof BaseStatusBarActivity) {
         ((BaseStatusBarActivity)this.clickListener.fragment.getActivity()).applyPageCoverColor();
      }

      this.clickListener.fragment.getMoreExLayout.setVisibility(View.VISIBLE);
   }
}

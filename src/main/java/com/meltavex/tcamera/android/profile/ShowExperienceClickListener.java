/*
 * On click, posts ShowExperienceRunnable to the UI thread; that runnable reaches the fragment
 * through this listener's field.
 */
package com.meltavex.tcamera.android.profile;

import android.view.View;

class ShowExperienceClickListener implements View.OnClickListener {
   final ProfileMainFragment fragment;

   ShowExperienceClickListener(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      this.fragment.getActivity().runOnUiThread(new ShowExperienceRunnable(this));
   }
}

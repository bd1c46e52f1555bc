/*
 * On click, posts a CloseExperienceRunnable through the fragment's activity; because a click
 * already arrives on the UI thread, runOnUiThread runs it at once.
 */
package com.meltavex.tcamera.android.profile;

import android.view.View;

class CloseExperienceClickListener implements View.OnClickListener {
   final ProfileMainFragment fragment;

   CloseExperienceClickListener(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      this.fragment.getActivity().runOnUiThread(new CloseExperienceRunnable(this));
   }
}

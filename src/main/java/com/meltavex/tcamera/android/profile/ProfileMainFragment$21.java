package com.meltavex.tcamera.android.profile;

import android.view.View;

/**
 * Close button of the "get more experience" overlay.
 */
class ProfileMainFragment$21 implements View.OnClickListener {
   final ProfileMainFragment fragment;

   ProfileMainFragment$21(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      this.fragment.getActivity().runOnUiThread(new ProfileMainFragment$21$1(this));
   }
}

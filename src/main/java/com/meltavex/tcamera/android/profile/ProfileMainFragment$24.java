package com.meltavex.tcamera.android.profile;

import android.view.View;

/**
 * The help button opens the experience overlay.
 */
class ProfileMainFragment$24 implements View.OnClickListener {
   final ProfileMainFragment fragment;

   ProfileMainFragment$24(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      this.fragment.getActivity().runOnUiThread(new ProfileMainFragment$24$1(this));
   }
}

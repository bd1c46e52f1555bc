package com.meltavex.tcamera.android.profile;

import android.view.View;

/**
 * Back simply finishes the host activity.
 */
class ProfileMainFragment$3 implements View.OnClickListener {
   final ProfileMainFragment fragment;

   ProfileMainFragment$3(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      this.fragment.getActivity().finish();
   }
}

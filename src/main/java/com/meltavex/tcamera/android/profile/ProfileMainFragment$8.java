package com.meltavex.tcamera.android.profile;

import android.view.View;

/**
 * Handler for the upload dialog's only button. It has no action of its own.
 */
class ProfileMainFragment$8 implements View.OnClickListener {
   final ProfileMainFragment fragment;

   ProfileMainFragment$8(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
   }
}

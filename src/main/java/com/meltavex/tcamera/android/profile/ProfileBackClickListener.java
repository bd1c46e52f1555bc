/*
 * Click handler that finishes the fragment's host activity, closing the whole page.
 */
package com.meltavex.tcamera.android.profile;

import android.view.View;

class ProfileBackClickListener implements View.OnClickListener {
   final ProfileMainFragment fragment;

   ProfileBackClickListener(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      this.fragment.getActivity().finish();
   }
}

/*
 * On avatar tap, opens the photo-pick page through the host activity, passing the fragment's
 * photoPickListener; the host must be a BaseFragmentActivity, because the cast would throw
 * otherwise.
 */
package com.meltavex.tcamera.android.profile;

import android.view.View;

import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;

class AvatarClickListener implements View.OnClickListener {
   final ProfileMainFragment fragment;

   AvatarClickListener(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      ((BaseFragmentActivity)this.fragment.getActivity()).startPage(this.fragment.photoPickListener);
   }
}

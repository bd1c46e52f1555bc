package com.meltavex.tcamera.android.profile;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes touches on the overlay so the list beneath cannot be touched while it is shown.
 */
class ProfileMainFragment$25 implements View.OnTouchListener {
   final ProfileMainFragment fragment;

   ProfileMainFragment$25(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      return true;
   }
}

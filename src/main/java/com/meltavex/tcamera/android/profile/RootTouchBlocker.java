/*
 * Touch listener that returns true for every event, so each touch on its view is consumed and goes
 * no further.
 */
package com.meltavex.tcamera.android.profile;

import android.view.MotionEvent;
import android.view.View;

class RootTouchBlocker implements View.OnTouchListener {
   final ProfileMainFragment fragment;

   RootTouchBlocker(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      return true;
   }
}

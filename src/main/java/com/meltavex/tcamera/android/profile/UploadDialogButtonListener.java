/*
 * Click listener whose onClick body is empty, so a click on its view runs no code here.
 */
package com.meltavex.tcamera.android.profile;

import android.view.View;

class UploadDialogButtonListener implements View.OnClickListener {
   final ProfileMainFragment fragment;

   UploadDialogButtonListener(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
   }
}

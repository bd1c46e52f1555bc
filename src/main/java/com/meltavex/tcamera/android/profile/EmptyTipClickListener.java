/*
 * Handles a tap on the empty-list tip: it builds a Bundle of picker options and passes it, with
 * PhotoPickerLauncher's default flags and a request code, to the fragment's openPicker.
 */
package com.meltavex.tcamera.android.profile;

import android.os.Bundle;
import android.view.View;

import com.meltavex.tcamera.android.publisher.photo.PhotoPickerLauncher;

class EmptyTipClickListener implements View.OnClickListener {
   final ProfileMainFragment fragment;

   EmptyTipClickListener(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      Bundle bundle = new Bundle();
      bundle.putInt("gallery_filter_mode", 2);
      bundle.putBoolean("is_single_photo", true);
      this.fragment.openPicker(PhotoPickerLauncher.getDefaultFlags(), bundle, 0, 10013);
   }
}

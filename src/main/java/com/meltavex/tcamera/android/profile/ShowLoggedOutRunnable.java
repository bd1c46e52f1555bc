package com.meltavex.tcamera.android.profile;

import java.util.ArrayList;

/**
 * Logged-out state: clears the avatar, hides the list, and swaps in a new empty item list so old
 * photos are not kept.
 */
class ShowLoggedOutRunnable implements Runnable {
   final ProfileMainFragment fragment;

   ShowLoggedOutRunnable(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void run() {
      this.fragment.headImage.setImageDrawable(null);
      this.fragment.pullListView.setVisibility(8);
      this.fragment.listView.setVisibility(8);
      this.fragment.loggingInLayout.setVisibility(8);
      this.fragment.unloginLayout.setVisibility(0);
      this.fragment.items = new ArrayList<>();
      this.fragment.adapter.setPhotoList(this.fragment.items);
   }
}

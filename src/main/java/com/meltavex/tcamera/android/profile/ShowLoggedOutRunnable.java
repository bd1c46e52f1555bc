/*
 * Returns the profile page to its logged-out state: the portrait is cleared, the list views and
 * logging-in layout are hidden, and the unlogin layout is shown.
 */
package com.meltavex.tcamera.android.profile;

import android.view.View;

import java.util.ArrayList;

class ShowLoggedOutRunnable implements Runnable {
   final ProfileMainFragment fragment;

   ShowLoggedOutRunnable(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void run() {
      this.fragment.headImage.setImageDrawable(null);
      this.fragment.pullListView.setVisibility(View.GONE);
      this.fragment.listView.setVisibility(View.GONE);
      this.fragment.loggingInLayout.setVisibility(View.GONE);
      this.fragment.unloginLayout.setVisibility(View.VISIBLE);
      // A new empty list replaces items and is given to the adapter, so neither keeps the old
      // photos.
      this.fragment.items = new ArrayList<>();
      this.fragment.adapter.setPhotoList(this.fragment.items);
   }
}

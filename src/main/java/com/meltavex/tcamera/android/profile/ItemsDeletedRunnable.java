/*
 * Redraws the profile list after a deletion by setting the adapter on the list view again, and
 * shows the empty tip once totalCount reaches 0; it never hides the tip.
 */
package com.meltavex.tcamera.android.profile;

import android.view.View;

class ItemsDeletedRunnable implements Runnable {
   final GalleryDeleteReceiver receiver;

   ItemsDeletedRunnable(GalleryDeleteReceiver receiver) {
      this.receiver = receiver;
   }

   @Override
   public void run() {
      this.receiver.fragment.listView.setAdapter(this.receiver.fragment.adapter);
      if(this.receiver.fragment.totalCount == 0) {
         this.receiver.fragment.emptyTipLayout.setVisibility(View.VISIBLE);
      }

   }
}

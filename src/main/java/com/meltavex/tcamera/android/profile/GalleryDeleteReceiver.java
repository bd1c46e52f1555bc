/*
 * Removes a deleted photo from the profile list when a broadcast carries its id. The "pid" extra
 * defaults to -1, which stands for no id and causes nothing to happen. A matching item is removed
 * from fragment.items, and totalCount drops by one for each removal. The adapter data is then
 * reset, and an ItemsDeletedRunnable is posted to redraw the list.
 */
package com.meltavex.tcamera.android.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class GalleryDeleteReceiver extends BroadcastReceiver {
   final ProfileMainFragment fragment;

   GalleryDeleteReceiver(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      if(intent != null) {
         long photoId = intent.getLongExtra("pid", -1L);
         intent.getStringExtra("picUrl");
         // The items list is checked for null here; the per-item null check below skips empty
         // slots.
         if(photoId != -1L && this.fragment.items != null) {
            int i = 0;

            while(true) {
               if(i >= this.fragment.items.size()) {
                  break;
               }

               PhotoItem item = (PhotoItem)this.fragment.items.get(i);
               if(item != null && photoId == item.id) {
                  this.fragment.items.remove(i);
                  ProfileMainFragment target = this.fragment;
                  --target.totalCount;
               }

               this.fragment.adapter.setPhotoList(this.fragment.items);
               this.fragment.adapter.setGalleryData(this.fragment.items);
               this.fragment.getActivity().runOnUiThread(new ItemsDeletedRunnable(this));
               ++i;
            }
         }
      }

   }
}

/*
 * Turns one page of a photo_list response into PhotoItem entries and updates the profile list's
 * paging state on the UI thread. Parsed items are appended to fragment.items and never replace
 * them, so the list grows page by page. The fragment's requestPage decides whether this was the
 * first page or a load-more. That choice then sets isFirstPage and isLoadingMore, which pick
 * between replacing the adapter data and refreshing it.
 */
package com.meltavex.tcamera.android.profile;

import android.view.View;

import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.utils.json.JsonArray;
import com.meltavex.tcamera.utils.json.JsonObject;

class ApplyPhotoListRunnable implements Runnable {
   final RequestContext request;
   final JsonObject json;
   final PhotoListCallback callback;

   ApplyPhotoListRunnable(PhotoListCallback callback, JsonObject json, RequestContext request) {
      this.callback = callback;
      this.json = json;
      this.request = request;
   }

   @Override
   public void run() {
      if(this.json != null && AppUtils.isResponseOk(this.request, this.json)) {
         // count is the server's total, not this page's size, and it drives both the empty-state
         // tip and the paging test below.
         int count = (int)this.json.getNum("count");
         this.callback.fragment.totalCount = count;
         if(count > 0) {
            this.callback.fragment.emptyTipLayout.setVisibility(View.GONE);
         } else {
            this.callback.fragment.emptyTipLayout.setVisibility(View.VISIBLE);
         }

         if(this.json.containsKey("photo_list")) {
            JsonArray list = this.json.getJsonArray("photo_list");
            if(list != null && list.size() > 0) {
               // Each entry is cast to JsonObject and appended; the fragment's earlier items stay
               // in front of them.
               for(int i = 0; i < list.size(); ++i) {
                  JsonObject entry = (JsonObject)list.get(i);
                  PhotoItem item = new PhotoItem();
                  item.id = entry.getNum("id");
                  item.mainUrl = entry.getString("img_main");
                  item.largeUrl = entry.getString("img_large");
                  item.largeHeight = (int)entry.getNum("img_large_height");
                  item.largeWidth = (int)entry.getNum("img_large_width");
                  this.callback.fragment.items.add(item);
               }
            }
         }

         // With requestPage 0 or below, neither branch runs and the flags keep their previous
         // values, which then decide the adapter update.
         if(this.callback.fragment.requestPage == 1) {
            this.callback.fragment.isFirstPage = true;
            this.callback.fragment.isLoadingMore = false;
         }

         if(this.callback.fragment.requestPage > 1) {
            this.callback.fragment.isLoadingMore = true;
            this.callback.fragment.isFirstPage = false;
            // Example: with count 45 and pageSize 20, page 2 gives 45 - 40 = 5 > 0, so auto-load
            // stays on; page 3 gives 45 - 60 < 0 and loading more stops.
            if(count - this.callback.fragment.pageSize * this.callback.fragment.requestPage > 0) {
               this.callback.fragment.pullListView.setAutoLoadMore(true);
            } else {
               this.callback.fragment.pullListView.disableLoadMore();
            }
         }

         // First page: an empty list turns load-more off; otherwise the adapter is given the list
         // and auto-load is enabled. A page smaller than pageSize then turns it off again, because
         // no further page can exist.
         if(this.callback.fragment.isFirstPage) {
            if(this.callback.fragment.items.size() == 0) {
               this.callback.fragment.pullListView.disableLoadMore();
            } else if(this.callback.fragment.items.size() > 0) {
               this.callback.fragment.adapter.setPhotoList(this.callback.fragment.items);
               this.callback.fragment.adapter.setGalleryData(this.callback.fragment.items);
               this.callback.fragment.pullListView.setAutoLoadMore(true);
               if(this.callback.fragment.items.size() < this.callback.fragment.pageSize) {
                  this.callback.fragment.pullListView.disableLoadMore();
               }
            }
         } else if(this.callback.fragment.isLoadingMore) {
            // A load-more only refreshes the adapter with the whole accumulated list and then ends
            // the pull-to-load state.
            this.callback.fragment.adapter.refreshPhotoList(this.callback.fragment.items);
            this.callback.fragment.adapter.refreshGalleryData(this.callback.fragment.items);
            this.callback.fragment.pullListView.finishLoadMore();
         }
      }

   }
}

/*
 * Turns one page of a mixed photo and short-video response into PhotoItem entries and updates the
 * profile list on the UI thread. The counts from the response are stored on the fragment, and the
 * new items are appended to fragment.items. The callback's isRefresh and isLoadMore flags then
 * decide whether the adapter gets a new list or a refresh, and loadedPages tracks how many pages
 * are shown. A null json or a rejected response changes nothing.
 */
package com.meltavex.tcamera.android.profile;

import android.view.View;

import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.utils.json.JsonArray;
import com.meltavex.tcamera.utils.json.JsonObject;

class ApplyPhotoPageRunnable implements Runnable {
   final RequestContext request;
   final JsonObject json;
   final PhotoPageCallback callback;

   ApplyPhotoPageRunnable(PhotoPageCallback callback, JsonObject json, RequestContext request) {
      this.callback = callback;
      this.json = json;
      this.request = request;
   }

   @Override
   public void run() {
      if(this.json != null && AppUtils.isResponseOk(this.request, this.json)) {
         this.callback.fragment.shortVideoCount = (int)this.json.getNum("shortvideoCount");
         this.callback.fragment.photoCount = (int)this.json.getNum("photoCount");
         this.callback.fragment.photoWholeSize = (int)this.json.getNum("photoWholeSize");
         this.callback.fragment.videoWholeSize = (int)this.json.getNum("videoWholeSize");
         ProfileMainFragment fragment = this.callback.fragment;
         // The total used for the empty tip and for paging is photoWholeSize plus videoWholeSize;
         // photoCount and shortVideoCount are stored but not used here.
         fragment.totalCount = fragment.photoWholeSize + this.callback.fragment.videoWholeSize;
         if(this.callback.fragment.totalCount > 0) {
            this.callback.fragment.emptyTipLayout.setVisibility(View.GONE);
         } else {
            this.callback.fragment.emptyTipLayout.setVisibility(View.VISIBLE);
         }

         if(this.json.containsKey("list")) {
            JsonArray list = this.json.getJsonArray("list");
            if(list != null && list.size() > 0) {
               for(int i = 0; i < list.size(); ++i) {
                  JsonObject entry = (JsonObject)list.get(i);
                  PhotoItem item = new PhotoItem();
                  // Type 1 reads the nested "photo" object and type 2 the "shortVideo" object. Any
                  // other type, or a missing nested object, still adds an item that has only its
                  // type set.
                  item.type = (int)entry.getNum("type");
                  if(item.type == 1) {
                     if(entry.containsKey("photo")) {
                        JsonObject photo = entry.getJsonObject("photo");
                        item.id = photo.getNum("id");
                        item.mainUrl = photo.getString("mainUrl");
                        item.largeUrl = photo.getString("largeUrl");
                        item.largeWidth = (int)photo.getNum("largeUrlWidth");
                        item.largeHeight = (int)photo.getNum("largeUrlHeight");
                        item.shareUrl = photo.getString("thirtyShareUrl");
                     }
                  } else if(item.type == 2 && entry.containsKey("shortVideo")) {
                     JsonObject shortVideo = entry.getJsonObject("shortVideo");
                     item.id = shortVideo.getNum("id");
                     item.videoId = shortVideo.getString("vid");
                     item.mainUrl = shortVideo.getString("mainThumbUrl");
                     item.largeUrl = shortVideo.getString("largeThumbUrl");
                     item.status = (int)shortVideo.getNum("status");
                     item.mp4Url = shortVideo.getString("mp4Url");
                     item.shareUrl = shortVideo.getString("thirtyShareUrl");
                  }

                  this.callback.fragment.items.add(item);
               }
            }
         }

         // isRefresh is tested first, so a callback with both flags set is treated as a refresh.
         // With neither flag set, the items are appended but the adapter is not updated.
         if(this.callback.isRefresh) {
            // A refresh resets the page count to 1, which the load-more test below builds on.
            this.callback.fragment.loadedPages = 1;
            if(this.callback.fragment.items.size() == 0) {
               this.callback.fragment.pullListView.disableLoadMore();
            } else if(this.callback.fragment.items.size() > 0 && this.callback.fragment.items != null) {
               this.callback.fragment.adapter.setPhotoList(this.callback.fragment.items);
               this.callback.fragment.adapter.setGalleryData(this.callback.fragment.items);
               this.callback.fragment.pullListView.setAutoLoadMore(true);
               // A first page shorter than pageSize means nothing more can follow, so load-more is
               // turned off right after being enabled.
               if(this.callback.fragment.items.size() < this.callback.fragment.pageSize) {
                  this.callback.fragment.pullListView.disableLoadMore();
               }
            }
         } else if(this.callback.isLoadMore) {
            ProfileMainFragment target = this.callback.fragment;
            // The page count goes up before the test, so it counts the page just received.
            ++target.loadedPages;
            // Example: with totalCount 50 and pageSize 20, the second page gives 50 - 40 = 10 > 0
            // and loading continues; the third gives 50 - 60 < 0 and load-more is disabled.
            if(this.callback.fragment.totalCount - this.callback.fragment.pageSize * this.callback.fragment.loadedPages > 0) {
               this.callback.fragment.pullListView.setAutoLoadMore(true);
            } else {
               this.callback.fragment.pullListView.disableLoadMore();
            }

            this.callback.fragment.adapter.refreshPhotoList(this.callback.fragment.items);
            this.callback.fragment.adapter.refreshGalleryData(this.callback.fragment.items);
            this.callback.fragment.pullListView.finishLoadMore();
         }
      }

   }
}

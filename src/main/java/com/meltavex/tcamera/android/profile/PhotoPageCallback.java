/*
 * Handles the response for one page of photos. It logs the JSON, then posts ApplyPhotoPageRunnable
 * to the UI thread; that runnable reads the refresh and load-more flags fixed at construction to
 * tell which request this answers.
 */
package com.meltavex.tcamera.android.profile;

import android.util.Log;

import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

class PhotoPageCallback implements ResultCallback {
   final boolean isLoadMore;
   final boolean isRefresh;
   final ProfileMainFragment fragment;

   PhotoPageCallback(ProfileMainFragment fragment, boolean isRefresh, boolean isLoadMore) {
      this.fragment = fragment;
      this.isRefresh = isRefresh;
      this.isLoadMore = isLoadMore;
   }

   @Override
   public void onResult(RequestContext request, JsonValue value) {
      // Null passes the cast; any JsonValue that is not a JsonObject throws here.
      JsonObject json = (JsonObject)value;
      // Logs the response JSON, or null when there is none; the Runnable also checks for null.
      Log.d("QXM", "map:" + (json == null ? null : json.toJsonString()));
      this.fragment.getActivity().runOnUiThread(new ApplyPhotoPageRunnable(this, json, request));
   }
}

/*
 * Logs the photo list response and posts ApplyPhotoListRunnable with the JSON and request to the
 * fragment's UI thread, so the list is applied there whichever thread delivers the result.
 */
package com.meltavex.tcamera.android.profile;

import android.util.Log;

import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

class PhotoListCallback implements ResultCallback {
   final ProfileMainFragment fragment;

   PhotoListCallback(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onResult(RequestContext request, JsonValue value) {
      // The cast accepts a JSON object or null; any other JsonValue type throws ClassCastException
      // here.
      JsonObject json = (JsonObject)value;
      // Logs the response JSON, or null when there is none.
      Log.d("QXM", "map:" + (json == null ? null : json.toJsonString()));
      this.fragment.getActivity().runOnUiThread(new ApplyPhotoListRunnable(this, json, request));
   }
}

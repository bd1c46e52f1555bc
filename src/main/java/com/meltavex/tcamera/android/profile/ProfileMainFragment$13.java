package com.meltavex.tcamera.android.profile;

import android.util.Log;

import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

/**
 * Network callback for the older photo-list format. It posts parsing to the UI thread.
 */
class ProfileMainFragment$13 implements ResultCallback {
   final ProfileMainFragment fragment;

   ProfileMainFragment$13(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onResult(RequestContext request, JsonValue value) {
      JsonObject json = (JsonObject)value;
      // Logs the response JSON. This needs a non-null value.
      Log.d("QXM", "map:" + json.toJsonString());
      this.fragment.getActivity().runOnUiThread(new ProfileMainFragment$13$1(this, json, request));
   }
}

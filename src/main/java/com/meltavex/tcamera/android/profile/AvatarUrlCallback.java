/*
 * Handles the avatar URL response on the callback's thread. If the response passes
 * AppUtils.isResponseOk, it takes main_url from the first entry of url_list and posts an
 * ApplyAvatarUrlRunnable to the fragment's UI thread, which applies the URL there.
 */
package com.meltavex.tcamera.android.profile;

import android.text.TextUtils;

import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonArray;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

class AvatarUrlCallback implements ResultCallback {
   final ProfileMainFragment fragment;

   AvatarUrlCallback(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onResult(RequestContext request, JsonValue value) {
      JsonObject json = (JsonObject)value;
      if(AppUtils.isResponseOk(request, json)) {
         // A missing url_list, a null first entry or an empty main_url each end the handling with
         // nothing posted.
         JsonArray list = json.getJsonArray("url_list");
         if(list != null) {
            JsonObject first = (JsonObject)list.get(0);
            if(first != null) {
               String url = first.getJsonObject("user_urls").getString("main_url");
               if(!TextUtils.isEmpty(url)) {
                  this.fragment.getActivity().runOnUiThread(new ApplyAvatarUrlRunnable(this, url));
               }
            }
         }
      }

   }
}

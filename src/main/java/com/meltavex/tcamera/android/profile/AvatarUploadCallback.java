/*
 * Takes the avatar upload result and passes it, with its request, to the profile fragment's UI
 * thread as an AvatarUploadResultRunnable. It reaches the fragment through the AvatarPickCallback
 * that started the upload.
 */
package com.meltavex.tcamera.android.profile;

import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonValue;

class AvatarUploadCallback implements ResultCallback {
   final AvatarPickCallback pickCallback;

   AvatarUploadCallback(AvatarPickCallback pickCallback) {
      this.pickCallback = pickCallback;
   }

   @Override
   public void onResult(RequestContext request, JsonValue value) {
      this.pickCallback.fragment.getActivity().runOnUiThread(new AvatarUploadResultRunnable(this, value, request));
   }
}

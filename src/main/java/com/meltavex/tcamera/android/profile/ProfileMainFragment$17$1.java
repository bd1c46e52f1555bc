package com.meltavex.tcamera.android.profile;

import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonValue;

/**
 * Moves the upload result onto the UI thread before inspecting it.
 */
class ProfileMainFragment$17$1 implements ResultCallback {
   final ProfileMainFragment$17 pickCallback;

   ProfileMainFragment$17$1(ProfileMainFragment$17 pickCallback) {
      this.pickCallback = pickCallback;
   }

   @Override
   public void onResult(RequestContext request, JsonValue value) {
      this.pickCallback.fragment.getActivity().runOnUiThread(new ProfileMainFragment$17$1$1(this, value, request));
   }
}

/*
 * Receives the user-info response, casts it to JsonObject and posts an ApplyIndividualInfoRunnable
 * to the fragment's UI thread. That runnable ignores null or rejected responses, so this callback
 * does no checking of its own.
 */
package com.meltavex.tcamera.android.profile;

import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

class IndividualInfoCallback implements ResultCallback {
   final ProfileMainFragment fragment;

   IndividualInfoCallback(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onResult(RequestContext request, JsonValue value) {
      JsonObject json = (JsonObject)value;
      this.fragment.getActivity().runOnUiThread(new ApplyIndividualInfoRunnable(this, json, request));
   }
}

/*
 * Handles the avatar upload response on the UI thread. Only a JsonObject that passes
 * AppUtils.isResponseOk and whose "result" equals 1 counts as success. On success it shows a toast
 * and asks ApiClient.getHead for the new avatar, handing the fragment's avatarCallback the reply.
 * Any other response is dropped without a message.
 */
package com.meltavex.tcamera.android.profile;

import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

class AvatarUploadResultRunnable implements Runnable {
   final RequestContext request;
   final JsonValue value;
   final AvatarUploadCallback listener;

   AvatarUploadResultRunnable(AvatarUploadCallback listener, JsonValue value, RequestContext request) {
      this.listener = listener;
      this.value = value;
      this.request = request;
   }

   @Override
   public void run() {
      if(this.value instanceof JsonObject) {
         JsonObject json = (JsonObject)this.value;
         // Both checks are needed: an OK response whose result field is anything other than 1
         // still skips the toast and the reload.
         if(AppUtils.isResponseOk(this.request, json) && json.getNum("result") == 1L) {
            AppUtils.showToast("上传头像成功", false);
            ApiClient.getHead(DeviceInfo.startTime, 4, this.listener.pickCallback.fragment.avatarCallback);
         }

      }
   }
}

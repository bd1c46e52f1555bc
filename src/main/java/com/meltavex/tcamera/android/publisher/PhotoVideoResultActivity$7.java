package com.meltavex.tcamera.android.publisher;

import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

/**
 * Result of the GIF upload. Only a successful reply with shareUrl triggers the share again; a
 * successful reply without it leaves shareUploaded true but shares nothing.
 */
class PhotoVideoResultActivity$7 implements ResultCallback {
    PhotoVideoResultActivity$7(PhotoVideoResultActivity photovideoresultactivity) {
        activity = photovideoresultactivity;
    }

    public void onResult(RequestContext requestcontext, JsonValue jsonvalue) {
        if (!(jsonvalue instanceof JsonObject)) {
            AppUtils.showToast("上传Gif失败", false);
        } else {
            JsonObject jsonobject = (JsonObject) jsonvalue;
            if (AppUtils.isResponseSuccess(requestcontext, jsonobject)) {
                // Set before the key check, so a later dispatchShare skips the upload even if
                // shareUrl is still empty.
                activity.shareUploaded = true;
                if (jsonobject.containsKey("shareUrl")) {
                    activity.shareUrl = jsonobject.getString("shareUrl");
                    activity.dispatchShare();
                }
            } else {
                AppUtils.showToast("上传Gif失败", false);
            }
        }
    }

    final PhotoVideoResultActivity activity;
}

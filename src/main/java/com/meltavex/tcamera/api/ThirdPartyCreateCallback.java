/*
 * Handles the reply to createThirdParty. A successful reply is saved as a third-party account, so
 * a stored third-party head URL and nickname override the reply's. Other replies pass their error
 * code, message and click URL to the listener. Unlike LoginCallback it uses the two-argument
 * checkResponse and shows no toast or broadcast.
 */
package com.meltavex.tcamera.api;

import android.content.Context;

import com.meltavex.tcamera.android.listener.ProgressListener;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

final class ThirdPartyCreateCallback implements ResultCallback {
    final Context context;
    final ProgressListener listener;

    ThirdPartyCreateCallback(ProgressListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onResult(RequestContext request, JsonValue result) {
        if (listener != null) {
            listener.onStart();
        }
        assert result != null;
        // A reply that is not a JSON object ends here, with only onStart called.
        if (result instanceof JsonObject) {
            JsonObject result2 = (JsonObject) result;
            if (AppUtils.checkResponse(request, result2)) {
                //保存用户信息
                ApiClient.saveAccountInfo(result2, context, false);
                // saveAccountInfo has already run, so the session is stored by the time onFinish
                // is called.
                if (listener != null) {
                    listener.onFinish();
                }
            } else {
                //请求结果错误
                long code = result2.getLong("error_code");
                String msg = result2.getString("error_msg");
                String clickUrl = result2.getString("click_url");
                if (listener != null) {
                    listener.onError(code, msg, clickUrl);
                }
            }
        }
    }
}

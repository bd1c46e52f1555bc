// Stand-in for the Weibo SDK's users API (com.sina.weibo.sdk.openapi.UsersAPI). It reaches no network:
// show() answers on the main thread with the user record of the token's uid, as users/show would, with
// a screen name and no avatar.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {
    public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
    }

    public void show(long uid, final RequestListener listener) {
        String response;
        try {
            JSONObject user = new JSONObject();
            user.put("id", uid);
            user.put("idstr", String.valueOf(uid));
            user.put("screen_name", "weibo_" + uid);
            user.put("avatar_large", "");
            response = user.toString();
        } catch (JSONException e) {
            response = "";
        }
        final String result = response;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(result);
                }
            }
        });
    }
}

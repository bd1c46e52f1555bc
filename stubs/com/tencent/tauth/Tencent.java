// Stand-in for the QQ SDK's entry class (com.tencent.tauth.Tencent), under both of the names the code uses
// (createInstance and the obfuscated a/b). It reaches no QQ client and no network: it reports the client as
// present, login answers on the main thread with an access token, expiry and openid as QQ does after the user
// agrees, and a QQ or Qzone share answers onComplete with ret 0. There is no pending client result to hand on
// from onActivityResult.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    final String appId;
    String accessToken;
    String expiresIn;
    String openId;

    Tencent(String appId, Context context) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /** createInstance, obfuscated name. */
    public static Tencent a(String appId, Context context) {
        return createInstance(appId, context);
    }

    public void setAccessToken(String token, String expiresIn) {
        this.accessToken = token;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject values = new JSONObject();
        try {
            values.put("ret", 0);
            values.put("openid", "qq-openid-" + appId);
            values.put("access_token", "qq-token-" + System.currentTimeMillis());
            values.put("expires_in", "7776000");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        answer(listener, values);
        return 0;
    }

    /** shareToQQ, obfuscated name. */
    public void a(Activity activity, Bundle params, IUiListener listener) {
        answer(listener, shareResult());
    }

    /** shareToQzone, obfuscated name. */
    public void b(Activity activity, Bundle params, IUiListener listener) {
        answer(listener, shareResult());
    }

    /** isSupportSSOLogin, obfuscated name. */
    public boolean a(Activity activity) {
        return true;
    }

    /** onActivityResultData, obfuscated name. */
    public static boolean a(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** handleResultData, obfuscated name. */
    public static void a(Intent data, IUiListener listener) {
    }

    static JSONObject shareResult() {
        JSONObject result = new JSONObject();
        try {
            result.put("ret", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    static void answer(final IUiListener listener, final Object response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(response);
                }
            }
        });
    }
}

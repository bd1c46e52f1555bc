// Stand-in for the Weibo SDK's single sign-on handler (com.sina.weibo.sdk.auth.sso.SsoHandler). It reaches
// no Weibo client and no network: authorize() answers on the main thread the way the Weibo client does after
// the user agrees, with a bundle holding a uid, an access token and its lifetime, so that the app's own
// login goes on. authorizeCallBack has no pending client result to forward.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    static final String UID = "1000000001";

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("uid", UID);
        values.putString("access_token", "weibo-token-" + UID);
        values.putString("refresh_token", "weibo-refresh-" + UID);
        values.putString("expires_in", "86400");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(values);
                }
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}

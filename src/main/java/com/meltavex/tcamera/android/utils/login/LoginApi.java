package com.meltavex.tcamera.android.utils.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meltavex.tcamera.android.listener.ProgressListener;
import com.meltavex.tcamera.api.ApiClient;

/**
 * Logs in to the app's server with a third-party account (type 1 QQ, 2 WeChat, 3 Weibo). The
 * callback is told on the main thread.
 */
public class LoginApi {

    /**
     * @param noUrl non-zero builds the request without sending it, as ApiClient's noUrl does
     */
    public static void login(Context context, String uid, String token, int type, int noUrl, final LoginCallback callback) {
        // Bound to the main looper so that success and failure reach the callback on the UI
        // thread, whichever thread ApiClient reports from.
        final Handler handler = new Handler(Looper.getMainLooper());
        if (callback != null) {
            // Runs synchronously on the caller's thread before the request is made, not through
            // the handler.
            callback.onLoginStarted();
        }
        ApiClient.loginThirdParty(new ProgressListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long progress, String fullHash, String path) {
            }

            @Override
            public void onFinish() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // hasNotify is always true here.
                            callback.onLoginSucceeded(true);
                        }
                    }
                });
            }

            public void onError(long code, final String msg, String clickUrl) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // Only the message is passed on; the error code and clickUrl are
                            // dropped.
                            callback.onLoginFailed(msg);
                        }
                    }
                });
            }
        }, noUrl != 0, uid, type, token, context);
    }
}

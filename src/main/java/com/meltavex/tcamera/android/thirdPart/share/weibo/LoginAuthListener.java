/*
 * Receives the result of a Weibo SSO authorization started by WeiboManager.login. A valid token is
 * written into the manager's shared token field, persisted through TokenStore and reported to the
 * WeiboLoginListener. Then either the user's profile is fetched before the LoginCallback's
 * onComplete runs, or onComplete runs at once. Cancel shows a toast, errors are forwarded to the
 * callback, and both callback and listener may be null.
 */
package com.meltavex.tcamera.android.thirdPart.share.weibo;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.thirdparty.ShareConfig;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;

class LoginAuthListener implements WeiboAuthListener {

    final WeiboManager  manager;
    LoginCallback callback;
    WeiboLoginListener loginListener;

    UsersAPI usersApi;
    User user;

    /**
     * When true, onComplete makes an extra users/show request and calls onUserInfo before
     * onComplete.
     */
    boolean needUserInfo = false;

    public LoginAuthListener(WeiboManager manager, LoginCallback callback, WeiboLoginListener loginListener, boolean needUserInfo) {
        this.manager = manager;
        this.needUserInfo = needUserInfo;
        this.callback = callback;
        this.loginListener = loginListener;
    }

    @Override
    public void onCancel() {
        AppUtils.showToast(WeiboManager.context.getString(R.string.login_cancel), true);
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onComplete(final Bundle bundle) {
            // Overwrites the shared manager token whether or not the session is valid, so later
            // reads of manager.token see this result.
            manager.token = Oauth2AccessToken.parseAccessToken(bundle);
            if (manager.token.isSessionValid()) {
                TokenStore.saveToken(WeiboManager.context, manager.token);
                if (loginListener != null) {
                    loginListener.onAuthSuccess("3");
                }
                if (needUserInfo) {
                    usersApi = new UsersAPI(WeiboManager.activity, ShareConfig.appKey, manager.token);
                    // The uid string must be numeric; Long.parseLong throws NumberFormatException
                    // otherwise, leaving onComplete before any callback runs.
                    long uid = Long.parseLong(manager.token.getUid());
                    usersApi.show(uid, new RequestListener() {

                        @Override
                        public void onComplete(String response) {
                            // An empty response skips the profile step but still reaches
                            // onComplete below, so the callback finishes in every outcome of this
                            // request.
                            if (!TextUtils.isEmpty(response)) {
                                user = User.parse(response);
                                if (user != null) {
                                    // Avatar and screen name are stored in PreferenceStore before
                                    // onUserInfo is called.
                                    PreferenceStore.getInstance().setThirdHeadUrl(user.avatar_large);
                                    PreferenceStore.getInstance().setThirdNikeName(user.screen_name);
                                    if (callback != null) {
                                        callback.onUserInfo(user);
                                    }
                                } else {
                                    Toast.makeText(WeiboManager.activity, response, Toast.LENGTH_LONG).show();
                                }
                            }
                            if (callback != null) {
                                callback.onComplete(bundle);
                            }
                        }

                        @Override
                        public void onWeiboException(WeiboException e) {
                            // A failed profile request does not stop the login: onComplete still
                            // runs with the original bundle, before the error toast.
                            if (callback != null) {
                                callback.onComplete(bundle);
                            }
                            ErrorInfo info = ErrorInfo.parse(e.getMessage());
                            Toast.makeText(WeiboManager.activity, info.toString(), Toast.LENGTH_LONG).show();
                        }
                    });

                } else {
                    if (callback != null) {
                        callback.onComplete(bundle);
                    }
                }
            } else {
                // An invalid session gets no callback at all; only the "code" entry of the bundle
                // is logged next to the toast.
                String code = bundle.getString("code");
                AppUtils.showToast(WeiboManager.context.getString(R.string.authorization_failed), true);
                Log.e("WeiboManager", "AuthListener onComplete code = " + code);
            }
    }

    @Override
    public void onWeiboException(WeiboException error) {
        if (callback != null) {
            callback.onError(error);
        }
    }

}

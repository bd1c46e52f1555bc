/*
 * Bridges a finished Weibo authorization to the app's own account login. A valid token's uid and
 * token go to LoginApi.login, and its ShareAuthCallback then starts the share for the shared
 * WeiboManager.
 */
package com.meltavex.tcamera.android.thirdPart.share.weibo;

import android.os.Bundle;
import android.util.Log;

import com.meltavex.tcamera.android.utils.login.LoginApi;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.openapi.models.User;

class DefaultLoginCallback implements LoginCallback {

    final WeiboManager manager;

    DefaultLoginCallback(WeiboManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onComplete(Bundle bundle) {
        // Parses the token again from the same bundle LoginAuthListener already read; an invalid
        // session skips the app login and only logs.
        Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(bundle);
        if (token.isSessionValid()) {
            LoginApi.login(WeiboManager.context, token.getUid(), token.getToken(), 3, 0,
                    new ShareAuthCallback(manager));
        }
        Log.d("devtag", "WeiBoThirdManageonComplete");
    }

    @Override
    public void onUserInfo(User user) {
        Log.d("devtag", "WeiBoThirdManageonUserData");
    }

    @Override
    public void onError(WeiboException error) {
        Log.d("devtag", "WeiBoThirdManageonWeiboException");
    }

}

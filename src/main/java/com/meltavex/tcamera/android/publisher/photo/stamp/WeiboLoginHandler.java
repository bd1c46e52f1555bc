/*
 * Receives the Weibo SDK's sign-in callbacks for a StampGroupFragment. Only onComplete acts: it
 * passes the token's uid and token to LoginApi.login, and the fragment's loadCallback receives the
 * result. The other callbacks only log or do nothing.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.os.Bundle;
import android.util.Log;

import com.meltavex.tcamera.android.thirdPart.share.weibo.LoginCallback;
import com.meltavex.tcamera.android.utils.login.LoginApi;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.openapi.models.User;

/**
 * Weibo sign-in from the locked-group dialog: a valid token goes on to the app login as type 3.
 */
class WeiboLoginHandler implements LoginCallback {

	final StampGroupFragment fragment;

	WeiboLoginHandler(StampGroupFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onComplete(Bundle values) {

		Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
        // When the parsed session is not valid, no app login starts, but completion is still
        // logged.
        if (accessToken.isSessionValid()) {
        	LoginApi.login(fragment.getActivity(), accessToken.getUid(), accessToken.getToken(),
        			3, 0,
        			fragment.loadCallback);
        	
        }
        Log.d("jdoe","StampGroupFragment weiboonComplete");
	}

	@Override
	public void onError(WeiboException e) {
		Log.d("jdoe","StampGroupFragment weiboonWeiboException");
	}

	@Override
	public void onUserInfo(User arg0) {
		Log.d("jdoe","WeiBoThirdManageonUserData");
	}

}

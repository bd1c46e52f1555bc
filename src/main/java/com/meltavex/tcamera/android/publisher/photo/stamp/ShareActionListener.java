/*
 * Receives third-party platform authorization results for the stamp group fragment. Each callback
 * hides the third-party login view and posts a message with what 2 to the fragment's refresh
 * callback. The message's arg1 is 1 on success, 2 on error and 3 on cancel, and arg2 holds the
 * action. On success, the listener also stores the user's avatar URL and nickname, then logs into
 * the app with the platform user id and token, reporting to the fragment's load callback.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.os.Message;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.mob.tools.utils.UIHandler;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.utils.login.LoginApi;

import java.util.HashMap;

class ShareActionListener implements PlatformActionListener {

	final StampGroupFragment fragment;

	ShareActionListener(StampGroupFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		fragment.hideThirdLogin();
		UIHandler.sendMessage(msg, fragment.refreshCallback);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap result) {
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		fragment.hideThirdLogin();
		// QQ is sent as login type 1 and any other platform as -1; Weibo logins use 3 in
		// WeiboLoginHandler.
		int loginType = platform.getName().equals(QQ.NAME) ? 1 : -1;
		UIHandler.sendMessage(msg, fragment.refreshCallback);

		System.out.println(result);
		String photoUrl = platform.getDb().getUserIcon();
		// The QQ-specific avatar field in the result map wins when present; if it is missing or
		// empty, the platform's stored icon is used.
		if (null != result && result.containsKey("figureurl_qq_2")) {
			photoUrl = (String) result.get("figureurl_qq_2");
		}
		if (TextUtils.isEmpty(photoUrl)) {
			photoUrl = platform.getDb().getUserIcon();
		}
		String nickName = platform.getDb().getUserName();
		PreferenceStore.getInstance().setThirdHeadUrl(photoUrl);
		PreferenceStore.getInstance().setThirdNikeName(platform.getDb().getUserName());
		LoginApi.login(fragment.getActivity(), platform.getDb().getUserId(), platform.getDb().getToken(), loginType,
				0, fragment.loadCallback);

	}

	@Override
	public void onError(Platform platform, int action, Throwable error) {
		error.printStackTrace();
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = 2;
		msg.arg2 = action;
		// On error the message carries the throwable instead of the platform.
		msg.obj = error;
		fragment.hideThirdLogin();
		UIHandler.sendMessage(msg, fragment.refreshCallback);
		ShareSDK.logDemoEvent(4, platform);
	}

}

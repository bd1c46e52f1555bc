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

/**
 * Turns ShareSDK platform login results into messages for refreshCallback and, on success, signs
 * the user in with the platform's credentials.
 */
class ShareActionListener implements PlatformActionListener {

	final StampGroupFragment fragment;

	ShareActionListener(StampGroupFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		Message msg = new Message();
		msg.what = 2;
		// arg1 carries the result code read by ShareResultHandler: 1 success, 2 error, 3 cancel.
		msg.arg1 = 3;
		msg.arg2 = arg1;
		msg.obj = arg0;
		fragment.hideThirdLogin();
		UIHandler.sendMessage(msg, fragment.refreshCallback);
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap arg2) {
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = 1;
		msg.arg2 = arg1;
		msg.obj = arg0;
		fragment.hideThirdLogin();
		// QQ is sent as login type 1 and any other platform as -1; Weibo logins use 3 in
		// WeiboLoginHandler.
		int loginType = arg0.getName().equals(QQ.NAME) ? 1 : -1;
		UIHandler.sendMessage(msg, fragment.refreshCallback);

		System.out.println(arg2);
		String photoUrl = arg0.getDb().getUserIcon();
		// QQ's "figureurl_qq_2" avatar is preferred, with the platform's stored user icon used
		// when it is missing or empty.
		if (null != arg2 && arg2.containsKey("figureurl_qq_2")) {
			photoUrl = (String) arg2.get("figureurl_qq_2");
		}
		if (TextUtils.isEmpty(photoUrl)) {
			photoUrl = arg0.getDb().getUserIcon();
		}
		String nickName = arg0.getDb().getUserName();
		PreferenceStore.getInstance().setThirdHeadUrl(photoUrl);
		PreferenceStore.getInstance().setThirdNikeName(arg0.getDb().getUserName());
		LoginApi.login(fragment.getActivity(), arg0.getDb().getUserId(), arg0.getDb().getToken(), loginType,
				0, fragment.loadCallback);

	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		arg2.printStackTrace();
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = 2;
		msg.arg2 = arg1;
		msg.obj = arg2;
		fragment.hideThirdLogin();
		UIHandler.sendMessage(msg, fragment.refreshCallback);
		// The log event is sent after the error message has been posted.
		ShareSDK.logDemoEvent(4, arg0);
	}

}

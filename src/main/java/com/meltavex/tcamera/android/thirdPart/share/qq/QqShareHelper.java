/*
 * Wraps the QQ SDK's Tencent object for login. getInstance stores the context and creates the
 * shared Tencent once, and login starts authorization with the inline listener. On success,
 * handleLoginResult copies the token, expiry and openid into that Tencent; getInstance must run
 * first because both the constructor and login read the static context.
 */
package com.meltavex.tcamera.android.thirdPart.share.qq;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.thirdparty.ShareConfig;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QqShareHelper {
	static QqShareHelper instance;
	public static Tencent tencent;
	/**
	 * Set only by the first getInstance call, so later contexts are ignored; login casts it to
	 * Activity, so that first context must be an Activity.
	 */
	static Context context;
	private int timeout = 100;
	IUiListener listener = new BaseAuthListener(this) {

		@Override
		protected void onUiError(UiError e) {
			AppUtils.showToast("登录失败", false);
		}

		@Override
		protected void onJsonResult(JSONObject values) {
			Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + values.toString());
			handleLoginResult(values);
		}
	};

	private QqShareHelper() {
		if (tencent == null) {
			tencent = Tencent.createInstance(ShareConfig.qqAppId,context);
		}
	}

	/**
	 * 首先调用此方法
	 */
	public synchronized static QqShareHelper getInstance(Context context) {
		if (instance == null) {
			// Assigned before the constructor runs, because the constructor passes it to
			// Tencent.createInstance.
			QqShareHelper.context = context;
			instance = new QqShareHelper();
		}
		return instance;
	}

	/**
	 * 解析QQ登录请求返回的token
	 */
	public static void handleLoginResult(JSONObject values) {
		// A missing key makes getString throw, which the catch only logs; the session is updated
		// only when all three values are non-empty.
		try {
			String token = values.getString("access_token");
			String expires = values.getString("expires_in");
			String openId = values.getString("openid");
			if (TextUtils.isEmpty(token) || TextUtils.isEmpty(expires)
					|| TextUtils.isEmpty(openId)) {
			} else {
				tencent.setAccessToken(token, expires);
				tencent.setOpenId(openId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 登录QQ
	 */
	public void login() {
		tencent.login((Activity) context, "get_simple_userinfo", listener) ;
	}

}

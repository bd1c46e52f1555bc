/*
 * Handles the reply to a password login. On success it clears stored third-party profile values,
 * saves the account through ApiClient.saveAccountInfo, and flags a new login in preferences. On
 * failure it passes the error to the listener and reacts to a few specific codes. The listener
 * sees onStart when the reply arrives, then onFinish or onError.
 */
package com.meltavex.tcamera.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.meltavex.tcamera.android.listener.ProgressListener;
import com.meltavex.tcamera.android.login.LoginFragment;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

final class LoginCallback implements ResultCallback {
    final Context context;
    final ProgressListener listener;

    LoginCallback(ProgressListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onResult(RequestContext request, JsonValue result) {
        // onStart fires when the reply arrives, not when the request was sent.
        if (listener != null) {
            listener.onStart();
        }
        assert result != null;
        // A reply that is not a JSON object ends here, with only onStart called.
        if (result instanceof JsonObject) {
            JsonObject result2 = (JsonObject) result;
            if (AppUtils.checkResponse(request, result2, false)) {
                // 清除第三方头像和昵称
                if (PreferenceStore.getInstance().getThirdHeadUrl() != null) {
                    // Empty strings make the TextUtils.isEmpty checks in saveAccountInfo treat
                    // these as unset.
                    PreferenceStore.getInstance().setThirdHeadUrl("");
                }
                if (PreferenceStore.getInstance().getThirdNikeName() != null) {
                    PreferenceStore.getInstance().setThirdNikeName("");
                }
                //保存用户信息
                ApiClient.saveAccountInfo(result2, context, true);
                // is_guide is read only for logging.
                int isGuide = (int) result2.getLong("is_guide");
                Log.i("specialPush", "isGuideUser = " + isGuide);
                SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // Set on every successful password login, separately from the first-login flag
                // that saveAccountInfo writes.
                mSharedPreferences.edit().putBoolean("is_new_account_login",true).commit();
                if (listener != null) {
                    listener.onFinish();
                }
            } else {
                //请求结果错误
                long code = result2.getLong("error_code");
                String msg = result2.getString("error_msg");
                String clickUrl = result2.getString("click_url");
                // The listener hears about every error before the code-specific handling below.
                if (listener != null) {
                    listener.onError(code, msg, clickUrl);
                }
                // -99 and -97 both show the no-network toast, and 10001 broadcasts
                // LoginFragment.accountNotExistAction.
                if (code == -99 || code == -97) {
                    AppUtils.toast("无法连接网络，请检查您的手机网络设置...",false);
                }
                if (code == 10001) {
                    AppUtils.getAppContext().sendBroadcast(new Intent(LoginFragment.accountNotExistAction));
                }
            }
        }
    }
}

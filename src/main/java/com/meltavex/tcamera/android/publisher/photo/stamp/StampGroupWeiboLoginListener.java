/*
 * Weibo login callbacks for the stamp group screen. A login result of "1" starts a server login
 * with the openid and token stored in PreferenceStore, and a finished authorization calls the
 * fragment's showThirdLogin. Cancel and failure are ignored.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.text.TextUtils;
import android.util.Log;

import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.thirdPart.share.weibo.WeiboLoginListener;
import com.meltavex.tcamera.android.utils.login.LoginApi;

class StampGroupWeiboLoginListener implements WeiboLoginListener {
    final StampGroupFragment fragment;

    StampGroupWeiboLoginListener(StampGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoginSuccess(String str) {
        // TextUtils.isEmpty guards against null, so null, empty, or any value other than "1" only
        // writes a debug log.
        if (!TextUtils.isEmpty(str) && str.equals("1")) {
            // The fragment's loadCallback receives the result of the server login.
            LoginApi.login(fragment.getActivity(), PreferenceStore.getInstance().getWxOpenid(), PreferenceStore.getInstance().getWxToken(), 2, 0, fragment.loadCallback);
        } else {
            Log.d("jdoe", "StampGroupFragment loginsuccess");
        }
    }

    @Override
    public void onAuthSuccess(String str) {
        fragment.showThirdLogin();
    }

    @Override
    public void onLoginCancel() {
    }

    @Override
    public void onLoginFail() {
    }
}

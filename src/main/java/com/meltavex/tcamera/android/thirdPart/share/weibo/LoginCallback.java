/*
 * Receives Weibo login outcomes from LoginAuthListener; when a profile is fetched, onUserInfo
 * comes before onComplete.
 */
package com.meltavex.tcamera.android.thirdPart.share.weibo;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.openapi.models.User;

public interface LoginCallback {

    void onCancel();

    void onComplete(Bundle bundle);

    void onUserInfo(User user);

    void onError(WeiboException error);

}

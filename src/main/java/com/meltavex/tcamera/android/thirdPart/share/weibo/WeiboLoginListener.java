/*
 * Login status events; LoginAuthListener calls onAuthSuccess with "3" after a valid token.
 */
package com.meltavex.tcamera.android.thirdPart.share.weibo;

public interface WeiboLoginListener {

    public void onLoginSuccess(String gateId);

    public void onAuthSuccess(String gateId);

    public void onLoginFail();
    /**
     * 取消登录
     */
    public void onLoginCancel();
}

/*
 * Abstract activity base that runs QQ, WeChat and Weibo sign-in and passes each provider's result
 * on to LoginApi. Outcomes go to subclasses through the abstract onLoginSuccess() and
 * onLoginFailed() hooks. onCreate must run before any login method, because it initialises
 * ShareSDK and points platformListener, loginCallback and activity at this instance. QQ results
 * come back through the PlatformActionListener methods, which also post a Message whose arg1 picks
 * a toast in handleMessage. Weibo results arrive through an anonymous callback fed by
 * onActivityResult, and the server login answers through the LoginCallback methods.
 */
package com.meltavex.tcamera.android.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.mob.tools.utils.UIHandler;
import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.thirdPart.share.weibo.WeiboLoginListener;
import com.meltavex.tcamera.android.thirdPart.share.weibo.WeiboManager;
import com.meltavex.tcamera.android.thirdPart.share.wechat.WxShareHelper;
import com.meltavex.tcamera.android.ui.animator.RewardHelper;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.android.utils.login.LoginApi;
import com.meltavex.tcamera.android.utils.login.LoginCallback;
import com.meltavex.tcamera.android.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.openapi.models.User;

import java.util.HashMap;

public abstract class ThirdPartLoginActivity extends BaseFragmentActivity implements Handler.Callback, PlatformActionListener,
        WeiboLoginListener, LoginCallback {
    /**
     * Set to this in onCreate and handed to the QQ platform by loginWithQQ.
     */
    private PlatformActionListener platformListener;
    /**
     * The Weibo callback reads this field and loginCallback because, inside its anonymous class,
     * this would mean the callback itself. Both stay null until onCreate.
     */
    public Activity activity;

    LoginCallback loginCallback;

    @Override
    public void onLoginStarted() {
    }

    @Override
    public void onLoginSucceeded(boolean hasNotify) {
        // Asks RewardHelper for a reward dialog on this activity; beyond that, the method only
        // logs.
        RewardHelper.requestRewardDialog(this, 0, "");
        Log.i("ThirdLogin", "notifyMainPro");
        Log.d("LoginUser", "用户ID：" + DeviceInfo.startTime);
    }

    @Override
    public void onLoginSuccess(String obj) {
        if (TextUtils.isEmpty(obj))
            return;
        // Only the value "1" starts a server login, using the WeChat openid and token from
        // PreferenceStore with login type 2. Empty or other values do nothing.
        if (obj.equals("1"))
        {
            LoginApi.login(this, PreferenceStore.getInstance().getWxOpenid(), PreferenceStore.getInstance().getWxToken(),
                    2, 0, this);
        }
    }

    protected abstract void onLoginSuccess();

    @Override
    public void onAuthSuccess(String str) {
        onLoginSuccess();
    }

    protected abstract void onLoginFailed();

    /**
     * 微信登录
     */
    public void loginWithWechat() {
        // The activity is registered on WXEntryActivity before the auth request goes out, so the
        // callback is in place when the reply arrives. Without WeChat installed, only a toast is
        // shown.
        if (WxShareHelper.getInstance().isWxInstalled()) {
            WXEntryActivity.setCallback(this);
            WxShareHelper.getInstance().sendAuthRequest();
        } else {
            AppUtils.showToast(TCameraApplication.getInstance().getString(R.string.no_install_wechat_client), false);
        }
    }

    /**
     * 微博登录
     */
    public void loginWithWeibo() {
        WeiboManager.getInstance(this).login(this, new com.meltavex.tcamera.android.thirdPart.share.weibo.LoginCallback() {
            @Override
            public void onCancel() {
                onLoginFailed();
            }

            @Override
            public void onComplete(Bundle bundle) {
                Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
                // Only a valid session goes on to LoginApi, with Weibo's uid and token and login
                // type 3. An invalid one calls neither onLoginSuccess() nor onLoginFailed().
                if (mAccessToken.isSessionValid()) {
                    LoginApi.login(activity, mAccessToken.getUid(), mAccessToken.getToken(),
                            3, 0, loginCallback);
                }
            }

            @Override
            public void onError(WeiboException e) {
                onLoginFailed();
            }

            @Override
            public void onUserInfo(User user) {
            }

        }, this, true);
    }

    /**
     * QQ登录
     */
    public void loginWithQQ() {
        Platform plat = ShareSDK.getPlatform(QQ.NAME);
        plat.setPlatformActionListener(platformListener);
        // showUser returns without waiting for the QQ result, which arrives later in onComplete,
        // onError or onCancel. onComplete reports onLoginSuccess().
        plat.showUser(null);
    }

    @Override
    public void onLoginCancel() {
        // Cancel, plain failure and failure with a message all end in the abstract
        // onLoginFailed(); the error text is not passed on.
        onLoginFailed();
    }

    @Override
    public void onLoginFail() {
        onLoginFailed();
    }

    @Override
    public void onLoginFailed(String error) {
        onLoginFailed();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // arg1, set by the PlatformActionListener methods below, picks the toast: 1 success, 2
        // failure, 3 cancel. Other values show nothing.
        switch (msg.arg1) {
            case 1: {
                // 成功
                Toast.makeText(this, "成功", Toast.LENGTH_SHORT).show();

            }
            break;
            case 2: {
                // 失败
                Toast.makeText(this, "失败", Toast.LENGTH_SHORT).show();

            }
            break;
            case 3: {
                // 取消
                Toast.makeText(this, getString(R.string.login_cancel), Toast.LENGTH_SHORT).show();
            }
            break;
        }
        return false;
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.what = 2;
        // arg1 3 selects the cancel toast. The action goes in arg2 and the platform in obj.
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
        onLoginFailed();
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;

        // QQ gets login type 1. Any other platform keeps -1, which is passed to LoginApi
        // unchanged.
        int loginType = -1;
        if (platform.getName().equals(QQ.NAME))
            loginType = 1;

        UIHandler.sendMessage(msg, this);
        System.out.println(res);
        // Avatar URL: start with the stored user icon, then prefer res's figureurl_qq_2. If that
        // value is empty, fall back to the stored icon, so a res value of "" still ends with the
        // stored icon.
        String figureurl_qq_2 = platform.getDb().getUserIcon();
        if (res != null && res.containsKey("figureurl_qq_2")) {
            figureurl_qq_2 = (String) res.get("figureurl_qq_2");
        }
        if (TextUtils.isEmpty(figureurl_qq_2)) {
            figureurl_qq_2 = platform.getDb().getUserIcon();
        }
        String nickName = platform.getDb().getUserName();
        PreferenceStore.getInstance().setThirdHeadUrl(figureurl_qq_2);
        PreferenceStore.getInstance().setThirdNikeName(platform.getDb().getUserName());
        // The subclass hears of success before LoginApi.login is called. The server login then
        // reports back through this activity's LoginCallback methods.
        onLoginSuccess();
        LoginApi.login(this, platform.getDb().getUserId(), platform.getDb().getToken(), loginType, 0, this);
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        t.printStackTrace();
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = 2;
        msg.arg2 = action;
        // Here obj carries the throwable instead of the platform, and arg1 2 selects the failure
        // toast.
        msg.obj = t;
        UIHandler.sendMessage(msg, this);
        ShareSDK.logDemoEvent(4, platform);
        onLoginFailed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            // Hands the result to Weibo's SSO handler so that a login started by loginWithWeibo
            // can finish. Any exception is printed and swallowed, so super.onActivityResult still
            // runs.
            WeiboManager.getInstance(this).getSsoHandler(this).authorizeCallBack(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShareSDK is initialised before any login method can call ShareSDK.getPlatform.
        ShareSDK.initSDK(this);
        loginCallback = this;
        platformListener = this;
        activity = this;
    }
}

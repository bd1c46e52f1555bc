/*
 * Abstract fragment base that offers QQ, WeChat and Weibo sign-in from three buttons and passes
 * each provider's result on to LoginApi. Outcomes go to subclasses through the abstract
 * onLoginSuccess() and onLoginFailed() hooks. onCreateView, or initLogin, initialises ShareSDK and
 * points platformListener and loginCallback at this fragment. initViews must run once rootView
 * exists: it finds the buttons and binds their click listeners. QQ results return through the
 * PlatformActionListener methods, which post a Message whose arg1 picks a toast in handleMessage.
 * Weibo results arrive through an anonymous callback, and the server login answers through the
 * LoginCallback methods.
 */
package com.meltavex.tcamera.android.profile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.mob.tools.utils.UIHandler;
import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.BaseFragment;
import com.meltavex.tcamera.android.base.TCameraApplication;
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

public abstract class ThirdPartLoginFragment extends BaseFragment implements Handler.Callback, PlatformActionListener,
        WeiboLoginListener, LoginCallback {
    /**
     * The QQ button hands this to the platform, so it is null until onCreateView or initLogin has
     * run.
     */
    PlatformActionListener platformListener;

    LoginCallback loginCallback;

    /**
     * The three buttons are filled by initViews from rootView, and bindClickListeners needs them
     * non-null.
     */
    protected ImageView qqLoginButton;
    protected ImageView weixinLoginButton;
    protected ImageView weiboLoginButton;

    @Override
    public void onLoginStarted() {
    }

    @Override
    public void onLoginSucceeded(boolean hasNotify) {
        // The reward dialog is requested on the hosting activity; beyond that, the method only
        // logs.
        RewardHelper.requestRewardDialog(getActivity(), 0, "");
        Log.i("ThirdLogin", "notifyMainPro");
        Log.d("LoginUser", "用户ID：" + DeviceInfo.startTime);
    }

    @Override
    public void onLoginSuccess(String obj) {
        if (TextUtils.isEmpty(obj))
            return;
        // Only "1" triggers the WeChat server login, with stored openid and token and login type
        // 2. Empty or other values do nothing.
        if (obj.equals("1"))
        {
            LoginApi.login(getActivity(), PreferenceStore.getInstance().getWxOpenid(),
                    PreferenceStore.getInstance().getWxToken(), 2, 0, this);
        }
    }

    protected abstract void onLoginSuccess();

    @Override
    public void onAuthSuccess(String str) {
        onLoginSuccess();
    }

    protected void initViews() {
        // rootView comes from BaseFragment and must already hold the inflated layout. Otherwise
        // the lookups find nothing and binding the listeners fails.
        qqLoginButton = (ImageView) rootView.findViewById(R.id.thrid_login_qq);
        weixinLoginButton = (ImageView) rootView.findViewById(R.id.thrid_login_weixin);
        weiboLoginButton = (ImageView) rootView.findViewById(R.id.thrid_login_weibo);
        bindClickListeners();
    }

    protected abstract void onLoginFailed();

    @Override
    public void onLoginFail() {
        // Every failure and cancel path funnels into the abstract onLoginFailed(), dropping any
        // error text.
        onLoginFailed();
    }

    @Override
    public void onLoginFailed(String error) {
        onLoginFailed();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // arg1 picks the toast: 1 success, 2 failure, 3 cancel. Any other value shows nothing.
        switch (msg.arg1) {
            case 1: {
                // 成功
                Toast.makeText(getActivity(), "成功", Toast.LENGTH_SHORT).show();

            }
            break;
            case 2: {
                // 失败
                Toast.makeText(getActivity(), "失败", Toast.LENGTH_SHORT).show();

            }
            break;
            case 3: {
                // 取消
                Toast.makeText(getActivity(), getString(R.string.login_cancel), Toast.LENGTH_SHORT).show();
            }
            break;
        }
        return false;
    }

    @Override
    public void onLoginCancel() {
        onLoginFailed();
    }


    protected void bindClickListeners() {
        // Each button starts one provider's flow. Results come back later through this fragment's
        // callbacks, not from the click.
        qqLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Platform plat = ShareSDK.getPlatform(QQ.NAME);
                plat.setPlatformActionListener(platformListener);
                plat.showUser(null);
                // showUser returns without waiting for the QQ result, which arrives later in
                // onComplete, onError or onCancel. onComplete reports onLoginSuccess().
            }
        });
        weixinLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (WxShareHelper.getInstance().isWxInstalled()) {
                    // ThirdPartLoginFragment.this is needed because a plain this here would be the
                    // click listener.
                    WXEntryActivity.setCallback(ThirdPartLoginFragment.this);
                    WxShareHelper.getInstance().sendAuthRequest();
                } else {
                    AppUtils.showToast(TCameraApplication.getInstance().getString(R.string.no_install_wechat_client),
                            false);
                }
            }
        });
        weiboLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WeiboManager.getInstance(getActivity()).login(getActivity(), new com.meltavex.tcamera.android.thirdPart.share.weibo.LoginCallback() {

                    @Override
                    public void onError(WeiboException arg0) {
                        onLoginFailed();
                    }

                    @Override
                    public void onComplete(Bundle bundle) {
                        Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
                        // Only a valid session calls LoginApi, with Weibo's uid and token, login
                        // type 3 and the loginCallback field. An invalid session reports nothing.
                        if (mAccessToken.isSessionValid()) {
                            LoginApi.login(getActivity(), mAccessToken.getUid(), mAccessToken.getToken(),
                                    3, 0, loginCallback);
                        }
                    }

                    @Override
                    public void onCancel() {
                        onLoginFailed();
                    }

                    @Override
                    public void onUserInfo(User user) {
                    }
                }, ThirdPartLoginFragment.this, true);
            }
        });
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;

        // QQ gets login type 1. Any other platform sends -1 to LoginApi.
        int loginType = -1;
        if (platform.getName().equals(QQ.NAME))
            loginType = 1;

        UIHandler.sendMessage(msg, this);
        System.out.println(res);
        // Avatar URL: the stored icon, replaced by res's figureurl_qq_2 when present. If that
        // value is empty, it falls back to the stored icon again.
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
        // The subclass is told of success before the server login starts. LoginApi then answers
        // through this fragment's LoginCallback methods.
        onLoginSuccess();
        LoginApi.login(getActivity(), platform.getDb().getUserId(), platform.getDb().getToken(), loginType, 0, this);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.what = 2;
        // arg1 3 makes handleMessage show the cancel toast.
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
        onLoginFailed();
    }

    /**
     * Readies the third-party logins, as onCreateView does: ShareSDK and the listeners that the
     * buttons hand over.
     */
    protected void initLogin() {
        ShareSDK.initSDK(getActivity());
        loginCallback = this;
        platformListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The setup runs before delegating to BaseFragment's view creation, so the listener fields
        // are set by the time that call returns.
        ShareSDK.initSDK(getActivity());
        loginCallback = this;
        platformListener = this;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        t.printStackTrace();
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = 2;
        msg.arg2 = action;
        // The throwable travels in obj, and arg1 2 selects the failure toast before
        // onLoginFailed() runs.
        msg.obj = t;
        UIHandler.sendMessage(msg, this);
        ShareSDK.logDemoEvent(4, platform);
        onLoginFailed();
    }

}

/*
 * Receives share parameters through an Intent, then either shows a button panel or sends the
 * content at once to QQ, QQ Zone, WeChat friends or Moments, Weibo or Meipai. For QQ and WeChat it
 * first checks the app login; when that is missing it runs a third-party login, and
 * onLoginSucceeded then calls dispatchShareType again so the share goes ahead. Results come back
 * through listener objects, onNewIntent, onActivityResult and a message handler, and most of these
 * paths end by finishing the activity. The fields filled by parseIntentExtras, plus tencentApi and
 * weiboApi created in onCreate, are shared by every share path, so onCreate must set them up
 * before anything is dispatched.
 */
package com.meltavex.tcamera.android.thirdPart.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.meitu.meipaimv.sdk.b.e;
import com.meitu.meipaimv.sdk.modelmsg.MeipaiVideoObject;
import com.mob.tools.utils.UIHandler;
import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.demo.DialogUtils;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.publisher.photo.PhotoUploadHelper;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.thirdPart.share.weibo.TokenStore;
import com.meltavex.tcamera.android.thirdPart.share.weibo.WeiboLoginListener;
import com.meltavex.tcamera.android.thirdPart.share.weibo.WeiboManager;
import com.meltavex.tcamera.android.thirdPart.share.wechat.WxShareHelper;
import com.meltavex.tcamera.android.ui.animator.RewardHelper;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.login.LoginApi;
import com.meltavex.tcamera.android.utils.login.LoginCallback;
import com.meltavex.tcamera.android.utils.thirdparty.ShareConfig;
import com.meltavex.tcamera.android.wxapi.WXEntryActivity;
import com.meltavex.tcamera.dexloader.LoaderEntry;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.open.d.o;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements several callback interfaces so the activity itself can be the listener for ShareSDK
 * platform events, Weibo and app login results, and Weibo share responses; handleMessage receives
 * the messages that onError and onCancel post through UIHandler.
 */
public class ThirdShareActivity extends Activity implements Handler.Callback, View.OnClickListener, PlatformActionListener,
        WeiboLoginListener, LoginCallback, IWeiboHandler.Response {

    /**
     * Fallback link for QQ shares: when the caller passes an empty target URL, shareQqImage and
     * shareQqNews write this value into targetUrl.
     */
    public static String downloadUrl = "http://camera.example/download";
    /**
     * Used when the caller gives an empty title; the QQ share methods write it back into
     * shareTitle, so later reads see it as well.
     */
    public static String defaultTitle = "小贴说，不加贴纸的照片不是好照片";
    /**
     * Created in onCreate and created again in shareToQq; the posted share runnables read it only
     * when they run and skip the call if it is null.
     */
    public Tencent tencentApi;

    /**
     * Set to this in onCreate before any listener can fire; qqListener and the Weibo callbacks use
     * it for dialogs, toasts and finish().
     */
    Activity activity;
    private Button firstButton;
    private Button secondButton;
    /**
     * Chooses the platform in dispatchShareType: 1 QQ, 2 QQ Zone, 3 WeChat friends, 4 WeChat
     * Moments, 5 Weibo, 6 Meipai; any other value, including the default 0, just finishes the
     * activity.
     */
    private int shareType;
    /**
     * True shows the button layout; false sends the share straight away from onCreate.
     */
    private boolean showView;
    private String thumbUrl, shareTitle, shareDescription;
    private String targetUrl = "";  // 点击后跳转的网页页面
    /**
     * Read only by openPhotoShare, where the value 1 starts an upload of thumbUrl after a
     * successful login.
     */
    private int fromPage = 0;   // 判断是从哪个页面过来的
    private String emptyText = "";
    /**
     * In shareQqImage the value 5 switches req_type from 5 to 1; it is also passed unchanged to
     * the WeChat helper.
     */
    private int contentType = 0;    // 分享的内容类型
    private String sharePageUrl = "";  // 分享到微信时需要跳转的url

    /**
     * Puts every argument into a Bundle stored under the extra key "bundle"; the key spellings,
     * such as "share_targe_url", must match parseIntentExtras exactly. FLAG_ACTIVITY_NEW_TASK lets
     * a non-Activity context, such as the application, start the screen.
     */
    public static void startShareActivity(Context context, int share_type, int fromPage, boolean show, String thumbUrl, String shareTitle,
                                          String shareDescription, String targetUrl, int contentType, String sharePageUrl) {

        AppUtils.logDebug("show = ");
        Bundle extras = new Bundle();
        extras.putString("thumb_url", thumbUrl);
        extras.putString("description", shareDescription);
        extras.putString("title", shareTitle);
        extras.putInt("share_type", share_type);
        extras.putInt("value_from_page", fromPage);
        extras.putBoolean("share_show_view", show);
        extras.putString("share_targe_url", targetUrl);
        extras.putInt("share_content_type", contentType);
        extras.putString("share_page_url", sharePageUrl);
        Intent i = new Intent(context, ThirdShareActivity.class);
        i.putExtra("bundle", extras);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * 初始化微博sdk
     *
     * @param savedInstanceState
     */
    private void initWeiboApi(Bundle savedInstanceState) {
        // Must run before dispatchShareType and before any onNewIntent, since shareToWeibo and
        // onNewIntent call weiboApi without a null check.
        weiboApi = WeiboShareSDK.createWeiboAPI(this, ShareConfig.appKey);
        weiboApi.registerApp();

        // Only when the activity is being recreated is the current intent passed to the Weibo API
        // as a possible response, which then reaches onResponse.
        if (savedInstanceState != null) {
            weiboApi.handleWeiboResponse(getIntent(), this);
        }
    }

    /**
     * Created in onCreate with the app id; onNewIntent passes each new intent to it together with
     * meipaiListener.
     */
    private e meipaiApi;

    /**
     * Builds a message around a MeipaiVideoObject holding uriString, with the current time in
     * milliseconds passed as a string, and sends it through a client made for appkey. This runs
     * only for share type 6 with a non-null thumbUrl.
     */
    private void shareToMeipai(String uriString, String appkey) {
        com.meitu.meipaimv.sdk.modelmsg.a_2 videoObj = new com.meitu.meipaimv.sdk.modelmsg.a_2();

        MeipaiVideoObject media = new MeipaiVideoObject();
        media.a = uriString;
        videoObj.a(media);

        com.meitu.meipaimv.sdk.modelmsg.b msg = new com.meitu.meipaimv.sdk.modelmsg.b();
        msg.a(videoObj);// 数据对象
        msg.a(String.valueOf(System.currentTimeMillis()));
        msg.a(0);

        com.meitu.meipaimv.sdk.b.b meipaiApi = com.meitu.meipaimv.sdk.b.d.a(this, appkey);
        // The error callback only logs the message it receives; it does not show anything to the
        // user or finish the activity.
        meipaiApi.a(new com.meitu.meipaimv.sdk.b.a_2() {

            @Override
            public void a(String msg) {
                Log.d("MeipaiError", "sendError ---> " + msg);
            }

        });
        meipaiApi.a(this, msg);

        // The check runs after the send call, so a false result adds the "no Meipai client" toast
        // after the attempt has already been made.
        if (!meipaiApi.a()) {
            Toast.makeText(this, R.string.no_install_meipai_client, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the QQ share as a Runnable on the handler returned by o.a(); the outcome is reported
     * to qqListener.
     */
    private void postQqShareTask(final Bundle bundle) {
        Handler mainThreadHandler = o.a();
        mainThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                if (tencentApi != null) {
                    tencentApi.a(activity, bundle, qqListener);
                }
            }
        });
    }

    /**
     * Each outcome shows a message dialog and finishes the activity, but only while the activity
     * is not already finishing. Exceptions from the dialog code are caught and printed, so a
     * failed dialog does not stop the listener. onComplete also asks RewardHelper for a reward
     * dialog before finishing.
     */
    IUiListener qqListener = new IUiListener() {

        @Override
        public void onCancel() {
            try {
                if (activity != null && !activity.isFinishing()) {
                    DialogUtils.showMessage(activity, activity.getString(R.string.share_to_third_cancle));
                    if (activity != null) {
                        activity.finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onComplete(Object arg0) {
            AppUtils.logDebug("qZoneShareListener   onComplete");
            try {
                if (activity != null && !activity.isFinishing()) {
                    DialogUtils.showMessage(activity, activity.getString(R.string.share_to_third_succes));
                    RewardHelper.requestRewardDialog(activity, 3, "");
                    if (activity != null) {
                        activity.finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(UiError arg0) {
            try {
                if (activity != null && !activity.isFinishing()) {
                    DialogUtils.showMessage(activity, activity.getString(R.string.share_to_third_fail));
                    if (activity != null) {
                        activity.finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Reads back the keys written by startShareActivity. Missing int and boolean extras read as 0
     * and false. With no intent or no bundle, finish() is requested while the fields keep their
     * defaults, so onCreate goes on with shareType 0 and showView false, and dispatchShareType
     * reaches its default branch and finishes again.
     */
    private void parseIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getBundleExtra("bundle");
            if (extras != null) {
                shareType = extras.getInt("share_type");
                showView = extras.getBoolean("share_show_view");
                thumbUrl = extras.getString("thumb_url");
                shareTitle = extras.getString("title");
                shareDescription = extras.getString("description");
                targetUrl = extras.getString("share_targe_url");
                fromPage = extras.getInt("value_from_page");
                // fromPage: 1: 上传图片; 其他: 不上传
                contentType = extras.getInt("share_content_type");
                sharePageUrl = extras.getString("share_page_url");
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Same posting scheme as postQqShareTask, but it calls tencentApi.b instead and still reports
     * to qqListener.
     */
    private void postQzoneShareTask(final Bundle bundle) {
        Handler mainThreadHandler = o.a();
        mainThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                if (tencentApi != null) {
                    tencentApi.b(activity, bundle, qqListener);
                }
            }
        });
    }

    /**
     * If WeChat is missing, a toast is shown and the activity finishes. When the app login exists,
     * the share is sent at once. Otherwise this activity is handed to WXEntryActivity and an
     * authorisation request is sent; the activity stays open, and a later result of "1" arriving
     * through onLoginSuccess leads to an app login and then to dispatchShareType again.
     */
    private void shareToWeixin(boolean isFriends) {
        if (!WxShareHelper.getInstance().isWxInstalled()) {
            AppUtils.showToast(TCameraApplication.getContext().getString(R.string.no_install_wechat_client), false);
            finish();
            return;
        }
        if (AppUtils.isLoggedIn(this)) {
            shareToWeixinSession(isFriends);
        } else {
            WXEntryActivity.setCallbackActivity(this);
            WxShareHelper.getInstance().sendAuthRequest();
        }
    }

    /**
     * Back presses go only to LoaderEntry; super.onBackPressed is not called here.
     */
    @Override
    public void onBackPressed() {
        LoaderEntry.handleBackPressed(this);
    }

    @Override
    protected void onDestroy() {
        AppUtils.logDebug("onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        AppUtils.logDebug("onNewIntent");
        super.onNewIntent(intent);

        // Responses from Weibo and Meipai arrive as new intents; the Weibo one is routed to
        // onResponse and the Meipai one to meipaiListener.
        setIntent(intent);   // 反馈时需要
        weiboApi.handleWeiboResponse(intent, this);

        if (meipaiApi != null) {
            meipaiApi.a(intent, meipaiListener);
        }
    }

    /**
     * The order matters: activity is set first for the listeners, parseIntentExtras fills the
     * share fields, and initWeiboApi creates weiboApi; all of this happens before
     * dispatchShareType, which reads those fields and APIs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.logDebug("onCreate");
        activity = this;
        ShareSDK.initSDK(this);
        tencentApi = Tencent.a(ShareConfig.qqAppId, this);
        parseIntentExtras();
        initWeiboApi(savedInstanceState);
        // Only logged; getSdCardPath returns an empty string when external storage is not mounted.
        AppUtils.logDebug("getSDPath = " + getSdCardPath());
        meipaiApi = com.meitu.meipaimv.sdk.b.d.a(this, meipaiAppId, true);
        // The launching intent is also checked, so a Meipai response that starts a new instance
        // still reaches meipaiListener.
        meipaiApi.a(getIntent(), meipaiListener);

        // When the panel is shown, the buttons are wired to onClick and nothing is shared until a
        // click; otherwise the share starts during onCreate.
        if (showView) {
            setContentView(R.layout.demo_qq_share_activity);
            firstButton = (Button) findViewById(R.id.button1);
            secondButton = (Button) findViewById(R.id.button2);
            firstButton.setOnClickListener(this);
            secondButton.setOnClickListener(this);
            findViewById(R.id.share_to_qzone).setOnClickListener(this);
            findViewById(R.id.share_to_weibo).setOnClickListener(this);
            findViewById(R.id.share_to_weixin).setOnClickListener(this);
            findViewById(R.id.share_to_weixin_pengyouquan).setOnClickListener(this);
            findViewById(R.id.share_to_meipai).setOnClickListener(this);
        } else {
            dispatchShareType();
        }

        if (AppUtils.isAppInstalled("com.tencent.mm")) {
        }

        if (AppUtils.isAppInstalled("com.tencent.mobileqq")) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cases 1 to 5 return without finishing, which leaves the activity alive to receive login or
     * share callbacks. Case 6 with a non-null thumbUrl sends to Meipai and then finishes, while a
     * null thumbUrl returns and leaves the activity open. Any other type falls through to
     * finish(). onLoginSucceeded calls this method again once the login is done.
     */
    private void dispatchShareType() {
        switch (shareType) {
            case 1:
                // 分享到qq
                if (!AppUtils.isNetworkAvailable(TCameraApplication.getContext(), false)) {
                    AppUtils.showToast(TCameraApplication.getContext().getString(R.string.check_the_internet), false);
                    finish();
                    return;
                }
                // When tencentApi.a(this) returns false, the "QQ not installed" toast is shown and
                // the share stops.
                if (!tencentApi.a(this)) {
                    AppUtils.showToast(getString(R.string.share_no_install_qq), false);
                    finish();
                    return;
                }
                // Passing false selects the image share through shareQqImage; case 2 passes true
                // and selects the news share posted to QQ Zone.
                shareToQq(false);
                return;
            case 2:
                // 分享到空间
                if (!AppUtils.isNetworkAvailable(TCameraApplication.getContext(), false)) {
                    AppUtils.showToast(TCameraApplication.getContext().getString(R.string.check_the_internet), false);
                    finish();
                    return;
                }
                if (!tencentApi.a(this)) {
                    AppUtils.showToast(getString(R.string.share_no_install_qq), false);
                    finish();
                    return;
                }
                shareToQq(true);
                return;
            case 3:
                // 分享到微信好友
                shareToWeixin(false);
                return;
            case 4:
                // 分享到微信朋友圈
                shareToWeixin(true);
                return;
            case 5:
                // 分享到微博
                shareToWeibo();
                return;
            case 6:
                // 分享到美拍
                if (thumbUrl != null) {
                    shareToMeipai(thumbUrl, meipaiAppId);
                } else {
                    return;
                }
                break;
            default:
                break;
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button1 || v.getId() == R.id.button2) {
        } else if (v.getId() == R.id.share_to_qzone) {
        } else if (v.getId() == R.id.share_to_weibo) {

        } else if (v.getId() == R.id.share_to_weixin) {

        } else if (v.getId() == R.id.share_to_weixin_pengyouquan) {
        } else if (v.getId() == R.id.share_to_meipai) {
        }
    }

    /**
     * 分享面板以qq分享
     *
     * @param showView
     */
    private void shareToQq(boolean showView) {
        // Creates the Tencent instance again with the same app id, replacing the one made in
        // onCreate. The showView parameter hides the field of the same name.
        tencentApi = Tencent.a(ShareConfig.qqAppId, this);

        if (AppUtils.isLoggedIn(this)) {
            if (showView) {
                shareQqNews();
            } else {
                shareQqImage();
            }
        } else {
            // Not logged in: a ShareSDK QQ showUser call starts. Its onComplete performs the app
            // login with this activity as the LoginCallback, and onLoginSucceeded then dispatches
            // the share again.
            ShareSDK.initSDK(this);
            platformListener = this;
            Platform qq = ShareSDK.getPlatform(QQ.NAME);
            qq.setPlatformActionListener(platformListener);
            qq.showUser(null);
        }
    }

    /**
     * 以qq图片分享
     */
    private void shareQqImage() {
        // Example: contentType 5 sends req_type 1, and any other contentType sends req_type 5.
        int shareType = 5;
        if (contentType == 5) {
            shareType = 1;
        }
        Bundle params = new Bundle();
        params.putInt("req_type", shareType);
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = defaultTitle;
        }
        params.putString("title", shareTitle);
        params.putString("summary", shareDescription);
        // Here shareType can only be 5 or 1, so the target URL is always added, with downloadUrl
        // used when it is empty.
        if (shareType != 6) {
            if (TextUtils.isEmpty(targetUrl)) {
                targetUrl = downloadUrl;
            }
            params.putString("targetUrl", targetUrl);
        }
        if (thumbUrl.startsWith("http://") || thumbUrl.startsWith("https://")) {
            params.putString("imageUrl", thumbUrl);
        } else {
            params.putString("imageLocalUrl", thumbUrl);
        }
        postQqShareTask(params);
    }

    /**
     * 以qq新闻分享
     */
    private void shareQqNews() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = defaultTitle;
        }
        params.putString("title", shareTitle);
        params.putString("summary", shareDescription);
        if (TextUtils.isEmpty(targetUrl)) {
            targetUrl = downloadUrl;
        }
        params.putString("targetUrl", targetUrl);
        ArrayList<String> images = new ArrayList<String>();
        images.add(thumbUrl);
        params.putStringArrayList("imageUrl", images);

        postQzoneShareTask(params);
    }

    /**
     * The helper call returns right away and the activity finishes straight after, so the WeChat
     * share result is not handled here.
     */
    private void shareToWeixinSession(boolean isMoments) {
        if (isMoments) // 朋友圈
        {
            WxShareHelper.getInstance().shareToMoments(thumbUrl, shareDescription, shareTitle, contentType, sharePageUrl);

        } else // 微信好友
        {
            WxShareHelper.getInstance().shareToFriends(thumbUrl, shareDescription, shareTitle, contentType, sharePageUrl);
        }
        finish();
    }

    /**
     * Only fromPage 1 uploads: one PhotoInfoModel whose display and original paths are both
     * thumbUrl is handed to a new PhotoUploadHelper tied to this activity. fromPage 2 and every
     * other value do nothing.
     */
    private void openPhotoShare() {
        if (fromPage != 2) {
            if (fromPage == 1) // 上传图片
            {
                String path = thumbUrl;
                ArrayList<PhotoInfoModel> photoList = new ArrayList<PhotoInfoModel>();
                PhotoInfoModel info = new PhotoInfoModel();
                info.displayPath = path;
                info.originalPath = path;
                photoList.add(info);
                PhotoUploadHelper helper = new PhotoUploadHelper();
                helper.photoList = photoList;
                helper.activity = this;
                helper.startUpload(null);
            }
        }
    }


    /**
     * Set to this in shareToQq just before the QQ login starts, so ShareSDK reports back to
     * onComplete, onError and onCancel.
     */
    private PlatformActionListener platformListener;


    /**
     * ShareSDK login result. mLoginType is 1 for QQ and -1 for any other platform. The avatar
     * prefers hashMap's "figureurl_qq_2" entry and falls back to the platform database icon. The
     * avatar and nickname are saved in PreferenceStore, then the platform user id and token are
     * used to log in to the app, whose outcome returns to this activity's LoginCallback methods.
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap hashMap) {
        // 判断是qq还是微信

        int mLoginType = -1;
        if (platform.getName().equals(QQ.NAME))  //QQ
        {
            mLoginType = 1;
        }

        System.out.println(hashMap);
        String userIcon = platform.getDb().getUserIcon();
        if (hashMap != null && hashMap.containsKey("figureurl_qq_2")) {
            userIcon = (String) hashMap.get("figureurl_qq_2");
        }
        String usericon = "";
        if (!TextUtils.isEmpty(userIcon)) {
            usericon = userIcon;
        } else {
            usericon = platform.getDb().getUserIcon();
        }
        String username = platform.getDb().getUserName();
        PreferenceStore.getInstance().setThirdHeadUrl(usericon);
        PreferenceStore.getInstance().setThirdNikeName(platform.getDb().getUserName());
        String partnerId = platform.getDb().getUserId(); // 获取用户id
        String sessionKey = platform.getDb().getToken();//获取access token

        LoginApi.login(this, partnerId, sessionKey, mLoginType, 0, this);
    }

    /**
     * Posted with arg1 2, so handleMessage shows the failure toast and finishes; arg2 carries the
     * action and obj the Throwable.
     */
    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        throwable.printStackTrace();
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = throwable;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * arg1 3 makes handleMessage show the cancel toast and finish; obj carries the Platform.
     */
    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * Switches on arg1, not on what, which is 2 for every message posted here. Case 1 shows a
     * toast and leaves the activity open, while cases 2 and 3 finish it. The return value is
     * always false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.arg1) {
            case 1: {
                // 成功
                AppUtils.showToast("分享成功", false);
                System.out.println("分享回调成功------------");
            }
            break;
            case 2: {
                // 失败
                AppUtils.showToast("分享失败", false);
                finish();
            }
            break;
            case 3: {
                // 取消
                AppUtils.showToast("分享取消", false);
                finish();
            }
            break;
        }
        return false;
    }

    /**
     * 分享到微博
     */
    final void shareToWeibo() {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.imageObject = buildWeiboImageObject();

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        request.packageName = "com.meltavex.tcamera.android";

        // 3. 发送请求消息到微博，唤起微博分享界面
        AuthInfo authInfo = new AuthInfo(activity, ShareConfig.appKey, "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog," + "invitation_write");
        Oauth2AccessToken token = TokenStore.readAccessToken(getApplicationContext());
        // With no stored token an empty string is passed, so the Weibo client goes through
        // authorisation; the token from a successful authorisation is saved for later shares.
        String tokenString = token != null ? token.getToken() : "";
        weiboApi.sendRequest(activity, request, authInfo, tokenString, new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException arg0) {
                arg0.printStackTrace();
            }

            @Override
            public void onComplete(Bundle bundle) {
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                TokenStore.writeAccessToken(getApplicationContext(), newToken);
            }

            @Override
            public void onCancel() {
                Toast.makeText(activity, "分享取消", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The drawable is cast to BitmapDrawable, so R.drawable.ic_launcher must resolve to a bitmap
     * image or the cast throws.
     */
    private ImageObject buildWeiboImageObject() {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher)).getBitmap());
        return imageObject;

    }

    /**
     * Null until initWeiboApi runs in onCreate.
     */
    private IWeiboShareAPI weiboApi = null;
    /**
     * Only logs a label chosen from resp.c: 0, -2, -3, -4 or -5. Any other value does nothing, and
     * no branch finishes the activity or shows anything to the user.
     */
    private com.meitu.meipaimv.sdk.b.c meipaiListener = new com.meitu.meipaimv.sdk.b.c() {

        @Override
        public void a(com.meitu.meipaimv.sdk.a.c resp) {

            switch (resp.c) {
                case 0:
                    Log.d("MeipaiShare", "onResponse ERR_OK");
                    String reponeMsg = "onResponse ERR_OK " + resp.b;
                    break;
                case -2:
                    Log.d("MeipaiShare", "onResponse ERR_USER_CANCEL");
                    String msgClose = "onResponse ERR_USER_CANCEL " + resp.b;
                    break;
                case -3:
                    Log.d("MeipaiShare", "onResponse ERR_SENT_FAILED");
                    String msgFail = "onResponse ERR_SENT_FAILED " + resp.b;
                    break;
                case -4:
                    Log.d("MeipaiShare", "onResponse ERR_AUTH_DENIED");
                    String msg = "onResponse ERR_AUTH_DENIED " + resp.b;
                    break;

                case -5:
                    Log.d("MeipaiShare", "onResponse ERR_UNSUPPORT");
                    String msgUnsupport = "onResponse ERR_UNSUPPORT " + resp.b;
                    break;
                default:

            }
        }
    };
    /**
     * Used both when creating meipaiApi in onCreate and when sending in shareToMeipai.
     */
    private String meipaiAppId = "YOUR_MEIPAI_APP_KEY";
    /**
     * Allows exactly one automatic Weibo retry; onResponse clears it on the first ERR_FAIL.
     */
    private boolean retryAllowed = true;


    /**
     * The first ERR_FAIL clears retryAllowed and schedules shareToWeibo again after 100 ms on this
     * thread's handler. A second ERR_FAIL only shows the "try again later" toast. finish() runs in
     * every branch, including right after the retry is scheduled.
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {
        switch (baseResponse.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                AppUtils.showToast("分享成功", false);

                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                AppUtils.showToast("取消分享", false);
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                // 分享失败
                AppUtils.logDebug("baseResponse.errMsg ==  " + baseResponse.errMsg + ",,, baseResponse.errCode = "
                        + baseResponse.errCode);
                if (!retryAllowed) {
                    AppUtils.showToast("分享失败, 请稍后重试", false);
                }
                if (retryAllowed) {
                    retryAllowed = false;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            shareToWeibo();
                        }
                    }, 100);

                }
                break;
        }

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {


        // Any result is first offered to the Weibo SSO handler; exceptions from that call are
        // printed and do not stop the QQ handling below.
        try {
            WeiboManager.getInstance(this).getSsoHandler(this)
                    .authorizeCallBack(requestCode, resultCode, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A result code of 0 (RESULT_CANCELED) requests finish but still runs the QQ handling
        // below.
        if (resultCode == 0) {
            finish();
        }

        AppUtils.logDebug("onActivityResult  requestCode = " + requestCode);
        // 10104: 分享到空间, 10103: 分享到qq
        if (requestCode == 10104 || requestCode == 10103) {
            // Both static Tencent.a calls report to qqListener; the one that takes only the intent
            // is made only when the result is RESULT_OK.
            Tencent.a(requestCode, resultCode, intent, qqListener);
            if (resultCode == Activity.RESULT_OK) {
                Tencent.a(intent, qqListener);
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * Returns the external storage directory as a string when the state is MEDIA_MOUNTED, and an
     * empty string otherwise.
     */
    public String getSdCardPath() {
        boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File sdDir = null;
        if (exist) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        return sdDir != null ? sdDir.toString() : "";

    }

    @Override
    public void onLoginStarted() {

    }

    /**
     * A closed or cancelled app login ends the screen, because no share can follow it.
     */
    @Override
    public void onLoginClosed() {
        finish();
    }

    @Override
    public void onLoginCanceled() {
        finish();
    }

    /**
     * A failed app login leaves the activity open; onLoginFail comes here with an empty message.
     */
    @Override
    public void onLoginFailed(String error) {

    }

    /**
     * Only the exact string "1" starts the app login, using the WeChat openid and token saved in
     * PreferenceStore with login type 2. Null, empty or any other value does nothing.
     */
    public void onResultCode(String token) {
        if (!TextUtils.isEmpty(token) && token.equals("1")) {
            LoginApi.login(this, PreferenceStore.getInstance().getWxOpenid(),
                    PreferenceStore.getInstance().getWxToken(), 2, 0, this);
        }

    }

    /**
     * Runs the share again now that the login exists, then checks for a photo upload; the boolean
     * argument is not used. dispatchShareType may already have called finish() before
     * openPhotoShare runs.
     */
    @Override
    public void onLoginSucceeded(boolean arg0) {
        dispatchShareType();
        openPhotoShare();

    }

    /**
     * WeiboLoginListener: a WeChat authorisation result "1" goes on as onResultCode does.
     */
    @Override
    public void onLoginSuccess(String gateId) {
        onResultCode(gateId);
    }

    @Override
    public void onAuthSuccess(String gateId) {
    }

    @Override
    public void onLoginFail() {
        onLoginFailed("");
    }

    @Override
    public void onLoginCancel() {
        onLoginCanceled();
    }
}

/*
 * Process-wide entry point for Weibo login and sharing. getInstance stores the latest context in a
 * static field, which LoginAuthListener, DefaultLoginCallback and ShareAuthCallback read along
 * with the static activity. shareContent records the share fields and dispatches. With a network
 * it launches ShareResponseActivity directly; otherwise it starts an SSO login whose chain through
 * DefaultLoginCallback and ShareAuthCallback ends by launching the same activity and uploading the
 * photo.
 */
package com.meltavex.tcamera.android.thirdPart.share.weibo;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.publisher.PhotoVideoResultActivity;
import com.meltavex.tcamera.android.publisher.ResultPhotoActivity;
import com.meltavex.tcamera.android.publisher.photo.PhotoUploadHelper;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.thirdparty.ShareConfig;
import com.meltavex.tcamera.android.webview.CommonWebViewActivity;
import com.meltavex.tcamera.api.ResultCallback;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.ArrayList;

public class WeiboManager implements WeiboLoginListener {

    /**
     * Created lazily under the class lock in getInstance and never reset.
     */
    static WeiboManager                 instance = null;
    /**
     * Overwritten by each getInstance and shareContent call, so it holds the context from the
     * latest of those calls.
     */
    static Context                      context;
    static Activity                     activity;
    private SsoHandler                  ssoHandler;
    private AuthInfo                    authInfo;
    private IWeiboShareAPI              shareApi = null;
    private final int                   retryLimit      = 50;

    String                              thumbUrl;
    String                              description;
    String                              title;

    /**
     * Written by LoginAuthListener on each authorization result, valid or not.
     */
    Oauth2AccessToken                   token;

    /**
     * Runs only from getInstance, after the static context is set, so the share API is built with
     * the first caller's context.
     */
    private WeiboManager() {
        if (shareApi == null) {
            shareApi = WeiboShareSDK.createWeiboAPI(context, ShareConfig.appKey);
        }
    }

    public static synchronized WeiboManager getInstance(Context ctx) {
        WeiboManager.context = ctx;
        if (instance == null) {
            instance = new WeiboManager();
        }
        return instance;
    }

    private void dispatchShare() {
        // With a network available the share activity starts at once. Otherwise a login with
        // profile fetch starts, but only for the three listed activity types; any other context
        // does nothing.
        if (AppUtils.isNetworkAvailable(context)) {
            ShareResponseActivity.startShare(context, thumbUrl, description, title);
        } else {
            if (context instanceof ResultPhotoActivity) {
                getInstance(context).login((ResultPhotoActivity) context, new DefaultLoginCallback(this), this, true);
            } else if (context instanceof CommonWebViewActivity) {
                getInstance(context).login((CommonWebViewActivity) context, new DefaultLoginCallback(this), this, true);
            } else if (context instanceof PhotoVideoResultActivity) {
                getInstance(context).login((PhotoVideoResultActivity) context, new DefaultLoginCallback(this), this, true);
            }
        }
    }

    final void publishLocalPhoto() {
        // The share's thumbUrl is used as both display and original path, so it is treated as a
        // local file path.
        String localPath = thumbUrl;
        ArrayList<PhotoInfoModel> photoList = new ArrayList<PhotoInfoModel>();
        PhotoInfoModel photo = new PhotoInfoModel();
        photo.displayPath = localPath;
        photo.originalPath = localPath;
        photoList.add(photo);

        PhotoUploadHelper helper = new PhotoUploadHelper();
        helper.photoList = photoList;
        helper.activity = activity;
        // Upload runs with no result callback and with the static activity last set by login,
        // getSsoHandler or shareContent.
        helper.startUpload((ResultCallback) null);
    }

    public SsoHandler getSsoHandler(Activity activity){
        // Built once and then reused, but login replaces it, so later calls return the handler
        // from the latest login.
        if (ssoHandler == null) {
            WeiboManager.activity = activity;
            authInfo = new AuthInfo(WeiboManager.activity, ShareConfig.appKey,
                    "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write");
            ssoHandler = new SsoHandler((Activity)activity, authInfo);
        }
        return ssoHandler;
    }

    public void login(Activity activity, LoginCallback callback, WeiboLoginListener listener, boolean needUserInfo) {

        WeiboManager.activity = activity;

        authInfo = new AuthInfo(WeiboManager.activity, ShareConfig.appKey,
                "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,"
                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                + "follow_app_official_microblog," + "invitation_write");
        // Each login makes a new AuthInfo and SsoHandler, and its activity becomes the static one
        // the listeners use.
        ssoHandler = new SsoHandler((Activity)activity, authInfo);
        ssoHandler.authorize(new LoginAuthListener(this, callback, listener, needUserInfo));
    }

    public void shareContent(Context context, String thumbUrl, String description, String title) {
        // 如果没有网络, 则提示网络问题
        if (!AppUtils.checkNetwork(TCameraApplication.getAppContext(), false)) {
            AppUtils.showToast(WeiboManager.context.getString(R.string.check_the_internet), false);
        } else {
            this.thumbUrl = thumbUrl;
            this.description = description;
            this.title = title;
            WeiboManager.context = context;
            // The cast requires the context to be an Activity; otherwise a ClassCastException is
            // thrown before dispatch.
            WeiboManager.activity = (Activity) WeiboManager.context;
            dispatchShare();
        }
    }

    @Override
    public void onLoginSuccess(String gateId) {
        Log.d("devtag", "WeiBoThirdManageloginSuccess");
    }

    @Override
    public void onAuthSuccess(String gateId) {
        Log.d("devtag", "WeiBoThirdManageauthSucces");
    }

    @Override
    public void onLoginFail() {
        Log.d("devtag", "WeiBoThirdManageloginFail");
    }

    @Override
    public void onLoginCancel() {
        Log.d("devtag", "WeiBoThirdManageloginCancel");
    }

}

/*
 * Turns a loaded bitmap plus description into a Weibo multi-message request and sends it through
 * the activity's share API. It is created in ShareResponseActivity on the thread running onCreate,
 * so handleMessage runs on that thread's looper. The request is paired with an AuthInfo and the
 * stored access token, and a token returned by the SDK replaces the stored one. The share result
 * itself arrives later through ShareResponseActivity.onResponse.
 */
package com.meltavex.tcamera.android.thirdPart.share.weibo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.thirdPart.share.ThirdShareActivity;
import com.meltavex.tcamera.android.thirdPart.share.image.BitmapUtils;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.thirdparty.ShareConfig;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

class ShareHandler extends Handler {

    final ShareResponseActivity activity;

    ShareHandler(ShareResponseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // message.obj carries the decoded image and the data bundle carries the text, both built
        // by startShareThread.
        final Bitmap bitmap = (Bitmap) message.obj;
        Bundle bundle = message.getData();
        String description = bundle.getString("description");
        String title = bundle.getString("title");

        // A null or empty description is replaced by ThirdShareActivity.defaultTitle before the
        // text object is built.
        if (TextUtils.isEmpty(description)) {
            description = ThirdShareActivity.defaultTitle;
        }

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = activity.createTextObject(description);
        // The bitmap is re-compressed with the limit 5.0f*1024.0f, that is 5120, before being
        // wrapped as the image object.
        weiboMessage.imageObject = activity.createImageObject(BitmapUtils.compressToBitmap(bitmap, 5.0f*1024.0f));

        // 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        request.packageName = TCameraApplication.getAppContext().getPackageName();
        AuthInfo authInfo = new AuthInfo(activity, ShareConfig.appKey, "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog," + "invitation_write");
        Oauth2AccessToken token = TokenStore.getToken(activity.getApplicationContext());
        // With no stored token the empty string is passed, and the log prints only whether a token
        // exists, never its value.
        String tokenStr = "";
        if (token != null)
            tokenStr = token.getToken();
        Log.d("devtag", "token" + (TextUtils.isEmpty(tokenStr) ? "" : "***"));

        activity.weiboApi.sendRequest(activity, request, authInfo, tokenStr, new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException exception) {
                Log.d("devtag", "onWeiboException");
                exception.printStackTrace();
            }

            @Override
            public void onComplete(Bundle bundle) {
                Log.d("devtag", "onComplete");
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                // A fresh authorization made during the send is persisted so the next share reads
                // it from TokenStore.
                TokenStore.saveToken(activity.getApplicationContext(), newToken);
            }

            @Override
            public void onCancel() {
                Log.d("devtag", "onCancel");
                AppUtils.showToast("取消分享", false);
            }
        });
    }

}

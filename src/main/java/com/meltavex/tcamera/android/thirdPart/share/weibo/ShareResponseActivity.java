/*
 * Activity that performs one Weibo share and reports its result. startShare packs thumb URL,
 * description, title and an optional retry count into an intent bundle, and onCreate reads them
 * and registers the share API. A background thread then loads the image from a web URL or local
 * path and hands it to ShareHandler, which sends the request. The SDK's reply comes back through
 * onNewIntent, or onCreate after recreation, into onResponse, which shows the outcome, relaunches
 * on failure with a higher count, and finishes.
 */
package com.meltavex.tcamera.android.thirdPart.share.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.thirdPart.share.image.BitmapUtils;
import com.meltavex.tcamera.android.ui.animator.RewardHelper;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.thirdparty.ShareConfig;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;

import java.net.URL;

public class ShareResponseActivity extends FragmentActivity implements IWeiboHandler.Response {

    private final   int                 retryLimit      = 50;

    String                              thumbUrl;
    String                              description;
    String                              title;
    /**
     * Number of relaunches after failed shares so far; startShare without a count leaves it at 0.
     */
    int                                 shareCount = 0;
    ShareHandler                        shareHandler;
    /**
     * Created and registered in onCreate and used by ShareHandler to send the request.
     */
    IWeiboShareAPI                      weiboApi = null;

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    ImageObject createImageObject(Bitmap bitmap) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    TextObject createTextObject(String text) {
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // A missing intent or bundle finishes the activity, but onCreate carries on; with thumbUrl
        // then null, the share thread just posts another finish.
        if (null != intent) {
            Bundle bundle = intent.getBundleExtra("bundle");
            if (null != bundle) {
                this.thumbUrl = bundle.getString("thumb_url");
                this.description = bundle.getString("description");
                this.title = bundle.getString("title");
                this.shareCount = bundle.getInt("share_count", 0);
            } else {
                this.finish();
            }
        } else {
            this.finish();
        }
    }

    public static void startShare(Context context, String thumbUrl,
            String description, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("thumb_url", thumbUrl);
        bundle.putString("description", description);
        bundle.putString("title", title);
        Intent intent = new Intent(context, ShareResponseActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context, such as the one
        // WeiboManager stores.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    /**
     * Same as the four-argument form but carries the retry count, so a relaunch from onResponse
     * keeps counting.
     */
    public static void startShare(Context context, String thumbUrl,
            String description, String title, int shareCount) {
        Bundle bundle = new Bundle();
        bundle.putString("thumb_url", thumbUrl);
        bundle.putString("description", description);
        bundle.putString("title", title);
        bundle.putInt("share_count", shareCount);
        Intent intent = new Intent(context, ShareResponseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    private void startShareThread() {
        Log.d("devtag ShareResponseActivity", "setShare");
        // Created here on the calling thread so that handleMessage runs there, not on the download
        // thread.
        shareHandler = new ShareHandler(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    Log.d("devtag ShareResponseActivity", "setShare run");
                    if (!TextUtils.isEmpty(thumbUrl)) {
                        if (thumbUrl.startsWith("http://")
                                || thumbUrl.startsWith("https://")) {
                            bitmap = BitmapFactory
                                    .decodeStream(new URL(thumbUrl)
                                            .openStream());
                        } else {
                            bitmap = BitmapUtils.loadBitmap(thumbUrl);
                        }
                        Message message = new Message();
                        message.obj = bitmap;
                        Bundle data = new Bundle();
                        data.putString("thumb_url", thumbUrl);
                        data.putString("title", title);
                        data.putString("description", description);
                        message.setData(data);
                        shareHandler.sendMessage(message);
                    } else {
                        TCameraApplication.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ShareResponseActivity.this.finish();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure while loading, such as a network or I/O error, finishes the
                    // activity through the application handler instead of sending.
                    e.printStackTrace();
                    TCameraApplication.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ShareResponseActivity.this.finish();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result finishes the activity but is still passed on, so the SSO handler
        // receives it as well.
        if (resultCode == Activity.RESULT_CANCELED) {
            finish();
        }
        try {
            // getSsoHandler reuses the handler made by WeiboManager.login if one exists;
            // exceptions from the callback are only printed.
            WeiboManager.getInstance(this).getSsoHandler(this).authorizeCallBack(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();

        weiboApi = WeiboShareSDK.createWeiboAPI(this, ShareConfig.appKey);
        weiboApi.registerApp();
        // When the activity is recreated, the SDK response in the original intent is handled here;
        // fresh launches get responses through onNewIntent.
        if (savedInstanceState != null) {
            weiboApi.handleWeiboResponse(getIntent(), this);
        }
        Log.d("devtag ShareResponseActivity", "oncreate");
        // The share starts on every onCreate, including after recreation.
        startShareThread();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        weiboApi.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        Log.d("devtag onResponse", baseResponse.errCode + baseResponse.errMsg);
        switch (baseResponse.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                AppUtils.showToast("分享成功", false);
                RewardHelper.requestRewardDialog(this, 3, "");
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                AppUtils.showToast("取消分享", false);
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                AppUtils.logError("baseResponse.errMsg ==  " + baseResponse.errMsg + ",,, baseResponse.errCode = " + baseResponse.errCode);
                // Retry trace: the first launch has shareCount 0, and each failure with count 5 or
                // less increments it and relaunches after 500 ms. Counts 1 to 6 are relaunches,
                // and a failure at 6 only shows the error toast, for up to seven attempts in all.
                if (shareCount > 5) {
                    AppUtils.showToast("分享失败, 请稍后重试", false);
                }
                if (shareCount <= 5) {
                    // 失败后延迟重新发起分享
                    shareCount++;
                    // The relaunch is posted to the application handler because finish() below
                    // ends this instance before the 500 ms pass; the new instance gets the same
                    // URL, text and count.
                    TCameraApplication.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startShare(ShareResponseActivity.this, thumbUrl, description, title, shareCount);
                        }
                    }, 500);
                }
                break;
        }
        // Every response, including codes not listed, finishes this instance.
        finish();
    }

}

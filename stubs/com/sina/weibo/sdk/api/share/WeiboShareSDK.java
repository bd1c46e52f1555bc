// Stand-in for the Weibo SDK's factory (com.sina.weibo.sdk.api.share.WeiboShareSDK). The share API it
// returns reaches no network and no Weibo client: a sent request is answered at once the way the Weibo
// client answers, by an intent back to the sending activity (delivered to onNewIntent) carrying the
// result, which handleWeiboResponse turns into IWeiboHandler.Response.onResponse(ERR_OK).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {

    static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
    static final String EXTRA_ERRSTR = "_weibo_resp_errstr";
    static final String EXTRA_TRANSACTION = "_weibo_transaction";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareApi(context, appKey);
    }

    static class ShareApi implements IWeiboShareAPI {
        ShareApi(Context context, String appKey) {
        }

        @Override
        public boolean registerApp() {
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
            if (intent == null || response == null || !intent.hasExtra(EXTRA_ERRCODE)) {
                return false;
            }
            BaseResponse resp = new BaseResponse();
            resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, WBConstants.ErrorCode.ERR_FAIL);
            resp.errMsg = intent.getStringExtra(EXTRA_ERRSTR);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            response.onResponse(resp);
            return true;
        }

        @Override
        public boolean sendRequest(final Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                                   String token, WeiboAuthListener listener) {
            // The authInfo, token and listener arguments are ignored here, whereas the SDK uses
            // them to share through a web page when no Weibo client can take the request.
            if (activity == null || request == null || request.multiMessage == null) {
                return false;
            }
            final Intent result = new Intent(activity, activity.getClass());
            result.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            result.putExtra(EXTRA_ERRCODE, WBConstants.ErrorCode.ERR_OK);
            result.putExtra(EXTRA_ERRSTR, "");
            result.putExtra(EXTRA_TRANSACTION, request.transaction);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(result);
                }
            });
            return true;
        }
    }
}

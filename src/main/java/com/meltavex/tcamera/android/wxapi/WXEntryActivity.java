package com.meltavex.tcamera.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.thirdPart.share.ThirdShareActivity;
import com.meltavex.tcamera.android.thirdPart.share.image.ImageCallback;
import com.meltavex.tcamera.android.thirdPart.share.weibo.WeiboLoginListener;
import com.meltavex.tcamera.android.utils.thirdparty.ShareConfig;
import com.meltavex.tcamera.api.ApiClient;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * The activity WeChat calls back after an authorisation or a share (the manifest publishes it as
 * <package>.wxapi.WXEntryActivity). An authorisation code is exchanged for the WeChat token and
 * openid, the user's nickname and avatar are read, and then the screen that asked is told with
 * "1": a WeiboLoginListener through onLoginSuccess, a ThirdShareActivity through onResultCode;
 * either then logs in to the app with the stored openid and token (login type 2).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static so this new activity can reach the screen that started the login. The setters keep at
     * most one of the two set, and neither is cleared after notifying.
     */
    static WeiboLoginListener callback;
    static ThirdShareActivity callbackActivity;

    private IWXAPI api;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The listener told of the next WeChat login; it replaces any share screen waiting. */
    public static void setCallback(WeiboLoginListener listener) {
        callback = listener;
        callbackActivity = null;
    }

    /** The share screen told of the next WeChat login; it replaces any listener waiting. */
    public static void setCallbackActivity(ThirdShareActivity activity) {
        callbackActivity = activity;
        callback = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, ShareConfig.wxAppId, false);
        // False means the intent isn't a WeChat callback; there is nothing to wait for, so the
        // activity closes.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() on the latest callback when the activity is reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat aren't served; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types, such as share results, close without telling anyone.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    String code = ((SendAuth.Resp) resp).code;
                    // Stored before the exchange, since requestAccessToken passes no code and the
                    // exchange uses the stored one.
                    PreferenceStore.getInstance().setWxCode(code);
                    requestAccessToken();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    notifyCanceled();
                    break;
                default:
                    notifyFailed();
                    break;
            }
        }
        // Finishes right after starting the exchange. The callbacks use mainHandler and the static
        // listeners, not this activity's views, so they still arrive after it is gone.
        finish();
    }

    /**
     * Exchanges the stored code for the access token and openid, then reads the user's profile.
     */
    private void requestAccessToken() {
        ApiClient.fetchWeixinAccessToken(new ImageCallback() {

            @Override
            public void onStart(String url) {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String token = json.optString("access_token");
                    String openId = json.optString("openid");
                    // An error reply carries errmsg and neither field, so both are required.
                    if (TextUtils.isEmpty(token) || TextUtils.isEmpty(openId)) {
                        Log.e("WXEntryActivity", "no access token: " + json.optString("errmsg"));
                        notifyFailed();
                        return;
                    }
                    PreferenceStore store = PreferenceStore.getInstance();
                    store.setWxToken(token);
                    store.setWxOpenid(openId);
                    // A missing refresh_token or expires_in is stored as "" and 0.
                    store.setWxRefreshToken(json.optString("refresh_token"));
                    store.setWxAccessTokenExpiresIn(json.optLong("expires_in"));
                    store.setWxAccessTokenStartTime(System.currentTimeMillis());
                    // Runs only after token and openid are stored, since fetchWeixinUserInfo is
                    // given neither.
                    requestUserInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyFailed();
                }
            }

            @Override
            public void onError(Exception error) {
                notifyFailed();
            }

            @Override
            public void onProgress(String percent) {
                // A status other than 200.
                notifyFailed();
            }
        });
    }

    /**
     * The nickname and avatar become the account's name and head; the login goes on without them if
     * they can't be read.
     */
    private void requestUserInfo() {
        ApiClient.fetchWeixinUserInfo(new ImageCallback() {

            @Override
            public void onStart(String url) {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing field is stored as an empty string, replacing any earlier value.
                    PreferenceStore.getInstance().setThirdHeadUrl(json.optString("headimgurl"));
                    PreferenceStore.getInstance().setThirdNikeName(json.optString("nickname"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                notifySucceeded();
            }

            @Override
            public void onError(Exception error) {
                // The token is already stored, so a failed profile read still ends in success.
                notifySucceeded();
            }

            @Override
            public void onProgress(String percent) {
                notifySucceeded();
            }
        });
    }

    private void notifySucceeded() {
        // Posted so the listeners are always called on the main thread, whatever thread the
        // ApiClient callback came on.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Both are checked, though the setters leave only one of them set.
                if (callback != null) {
                    callback.onLoginSuccess("1");
                }
                if (callbackActivity != null) {
                    callbackActivity.onResultCode("1");
                }
            }
        });
    }

    private void notifyFailed() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onLoginFail();
                }
                if (callbackActivity != null) {
                    // The failure carries an empty message.
                    callbackActivity.onLoginFailed("");
                }
            }
        });
    }

    private void notifyCanceled() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onLoginCancel();
                }
                if (callbackActivity != null) {
                    callbackActivity.onLoginCanceled();
                }
            }
        });
    }
}

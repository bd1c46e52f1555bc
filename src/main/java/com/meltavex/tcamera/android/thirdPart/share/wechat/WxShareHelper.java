/*
 * Shares emoji, images and web pages to a WeChat chat session or Timeline, and starts WeChat
 * authorization. shareToMoments and shareToFriends check the network, load the thumbnail on a new
 * thread, and post a Message whose Bundle carries the share fields. The handler, running on the
 * thread that created the helper, builds the WXMediaMessage for share type 8, 2 or 5 and sends it
 * through the static IWXAPI, which the first getInstance call creates and registers.
 */
package com.meltavex.tcamera.android.thirdPart.share.wechat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.demo.DialogUtils;
import com.meltavex.tcamera.android.thirdPart.share.image.BitmapUtils;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.thirdparty.ShareConfig;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.URL;

public class WxShareHelper {
    static WxShareHelper instance;
    static IWXAPI api;
    private static final String storageDir = Environment
            .getExternalStorageDirectory().getAbsolutePath();
    /**
     * Handler() binds to the Looper of the thread that constructs the helper, so the first
     * getInstance call must come from a thread with a Looper; all request building and sendReq
     * calls then run on that thread, not on the loader thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            // Checked when the message is delivered, so a share queued while WeChat is absent ends
            // with only this toast.
            if(!isWxInstalled()){
                AppUtils.showToast(TCameraApplication.getInstance().getString(R.string.no_install_wechat_client), false);
                return;
            }
            Bundle bundle = message.getData();
            String desc = bundle.getString("description");
            String userName = bundle.getString("user_name");
            String title = bundle.getString("title");
            int shareType = bundle.getInt("share_type");
            String sharePageUrl = bundle.getString("share_page_url");
            Boolean isTocircle = bundle.getBoolean("isTocircle");
            Boolean is_image = bundle.getBoolean("is_image");
            String thumb_url = bundle.getString("thumb_url");
            // Only types 8, 2 and 5 build a request; any other value reaches default and nothing
            // is sent.
            switch (shareType) {
                case 8:
                    WXEmojiObject emojiObject = new WXEmojiObject();
                    // For type 8 the thumb_url string becomes the emoji path, and the loaded
                    // bitmap serves only as the thumbnail.
                    emojiObject.emojiPath = thumb_url;
                    WXMediaMessage emojiMsg = new WXMediaMessage(emojiObject);
                    emojiMsg.title = title;
                    emojiMsg.description = desc;
                    Bitmap emojiThumb = BitmapUtils.cropLongImage((Bitmap) message.obj);
                    // Thumbnails are cropped if very elongated and compressed below 32 KB of JPEG;
                    // a null bitmap leaves thumbData null, because compressToBytes returns null on
                    // any exception.
                    emojiMsg.thumbData = BitmapUtils.compressToBytes(emojiThumb, 32);
                    Log.i(getClass().getSimpleName(), "msg.getType() =  "+emojiMsg.getType());

                    SendMessageToWX.Req EmojiReq = new SendMessageToWX.Req();
                    EmojiReq.transaction = buildTransaction("emoji");
                    EmojiReq.message = emojiMsg;

                    if (isTocircle) {
                        // Timeline is chosen only when the installed WeChat reports an API level
                        // above 0x21020001; otherwise even a moments share goes to a chat session.
                        EmojiReq.scene = api.getWXAppSupportAPI() > 0x21020001 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                    } else {
                        EmojiReq.scene = SendMessageToWX.Req.WXSceneSession;
                    }
                    // A request that fails checkArgs is not sent, only logged.
                    if (EmojiReq.checkArgs()) {
                        api.sendReq(EmojiReq);
                    } else {
                        Log.d("jdoe", "wx req fail");
                    }
                    break;
                case 2:
                    Bitmap bitmap = (Bitmap) message.obj;
                    WXImageObject webpage;
                    // A remote image is sent as bitmap data plus its URL; a local one is sent only
                    // by file path.
                    if (thumb_url.startsWith("http://") || thumb_url.startsWith("https://")) {
                        webpage = new WXImageObject(bitmap);
                        webpage.imageUrl = thumb_url;
                    } else {
                        webpage = new WXImageObject();
                        webpage.setImagePath(thumb_url);
                    }


                    WXMediaMessage msg = new WXMediaMessage();
                    msg.description = "记录美好";
                    msg.mediaObject = webpage;

                    Bitmap wechatBitmap;
                    // Local images get a separate thumbnail from DialogUtils.loadScaledBitmap
                    // called with 300 and 300; remote ones reuse the downloaded bitmap.
                    if (!TextUtils.isEmpty(thumb_url) && !thumb_url.startsWith("http://") && !thumb_url.startsWith("https://")) {
                        wechatBitmap = DialogUtils.loadScaledBitmap(thumb_url, 300, 300, false);
                    } else {
                        wechatBitmap = bitmap;
                    }
                    wechatBitmap = BitmapUtils.cropLongImage( wechatBitmap);
                    msg.thumbData = BitmapUtils.compressToBytes(wechatBitmap, 32);

                    SendMessageToWX.Req imageReq = new SendMessageToWX.Req();
                    imageReq.transaction = buildTransaction("img");
                    imageReq.message = msg;
                    if (isTocircle) {
                        imageReq.scene = api.getWXAppSupportAPI() > 0x21020001 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                    } else {
                        imageReq.scene = SendMessageToWX.Req.WXSceneSession;
                    }
                    if (imageReq.checkArgs()) {
                        api.sendReq(imageReq);
                    } else {
                        Log.d("jdoe", "wx req fail");
                    }
                    break;

                case 5:
                    WXWebpageObject vpage = new WXWebpageObject();
                    WXMediaMessage vmsg = new WXMediaMessage();

                    // Empty or null titles and descriptions are replaced by fixed default texts.
                    vmsg.title = TextUtils.isEmpty(title) ?"小贴相机":title;

                    // String concatenation turns a null page URL into the text "null" instead of
                    // leaving it null.
                    vpage.webpageUrl = ""+sharePageUrl;
                    vmsg.mediaObject = vpage;
                    vmsg.description = TextUtils.isEmpty(desc) ?"我在小贴相机发现了一个好玩的视频..." :desc;

                    Bitmap result = (Bitmap)message.obj;
                    result = BitmapUtils.cropLongImage( result);
                    vmsg.thumbData = BitmapUtils.compressToBytes(result, 32);

                    SendMessageToWX.Req vreq = new SendMessageToWX.Req();
                    vreq.message = vmsg;
                    vreq.transaction = buildTransaction("webpage");
                    if (isTocircle) {
                        vreq.scene = api.getWXAppSupportAPI() > 0x21020001 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                    } else {
                        vreq.scene = SendMessageToWX.Req.WXSceneSession;
                    }
                    if (vreq.checkArgs()) {
                        api.sendReq(vreq);
                    } else {
                        // 参数校验失败时改用默认图标作缩略图再试一次
                        Bitmap wendtiBitmap = BitmapFactory.decodeResource(TCameraApplication.getInstance().getResources(), R.drawable.launcher_ic);
                        // The launcher icon is downsampled toward 200 pixels before
                        // DialogUtils.toThumbBytes converts it, and the same request is then
                        // checked once more.
                        wendtiBitmap = BitmapUtils.downsample(wendtiBitmap);
                        vmsg.thumbData = DialogUtils.toThumbBytes(wendtiBitmap, true);

                        if (vreq.checkArgs()) {
                            api.sendReq(vreq);
                        } else {
                            Log.d("jdoe", "wx req fail");
                        }

                        Log.d("jdoe", "wx req fail");
                    }
                    break;
                default:
            }
        }

    };
    private WxShareHelper() {
        // api is static, so any later construction reuses the instance already created and
        // registered.
        if(api == null){
            api = WXAPIFactory.createWXAPI(TCameraApplication.getInstance(), ShareConfig.wxAppId, false);
            api.registerApp(ShareConfig.wxAppId);
        }
    }


    /**
     * Synchronized so that two threads cannot each create a helper, and with it a Handler, on
     * first use.
     */
    public synchronized static WxShareHelper getInstance(){
        if(instance == null){
            instance = new WxShareHelper();
        }
        return instance;
    }

    /**
     * Appends the current millisecond time to the type, so "img" at 123 ms gives "img123"; a null
     * type yields the bare number, and two requests of one type in the same millisecond get the
     * same string.
     */
    final String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 分享到朋友圈
     */
    public void shareToMoments(final String thumbUrl,final String description_wechat,final String title, final int shareType,final String sharePageUrl){
        // The network check and its toast run on the caller's thread, before any thread is
        // started.
        if (!AppUtils.isNetworkAvailable(TCameraApplication.getInstance(), false)){
            AppUtils.showToast(TCameraApplication.getInstance().getString(R.string.check_the_internet), false);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap =null;
                try {
                    // Remote thumbnails are decoded straight from the URL stream; anything else
                    // goes through loadBitmap, which substitutes the launcher icon for a missing
                    // file.
                    if(thumbUrl.startsWith("http://") || thumbUrl.startsWith("https://")){
                        URL url = null;
                        url = new URL(thumbUrl);
                        bitmap  = BitmapFactory.decodeStream(url.openStream());
                    }
                    else {
                        bitmap = BitmapUtils.loadBitmap(thumbUrl);
                    }
                    Message message = new Message();
                    message.obj = bitmap;
                    Bundle data = new Bundle();
                    data.putString("thumb_url",thumbUrl);
                    data.putString("description", description_wechat);
                    data.putString("share_page_url",sharePageUrl);
                    // true here makes the handler consider Timeline; each field is read back under
                    // the same key in handleMessage.
                    data.putBoolean("isTocircle", true);
                    data.putString("title",title);
                    data.putInt("share_type",shareType);
                    message.setData(data);
                    handler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
        }).start() ;

    }

    // 发起微信授权请求
    public void sendAuthRequest() {
        // Sends an authorization request with scope snsapi_userinfo and a fixed state value
        // through the shared api.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }


    /**
     * 分享给微信好友
     */

    public void shareToFriends(final String thumbUrl,final String description_wechat,final String title, final int shareType,final String sharePageUrl) {
        // Same flow as shareToMoments except that isTocircle is false, so the handler always picks
        // the chat session scene.
        if (!AppUtils.isNetworkAvailable(TCameraApplication.getInstance(), false)){
            AppUtils.showToast(TCameraApplication.getInstance().getString(R.string.check_the_internet), false);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap =null;
                try {
                    if(thumbUrl.startsWith("http://") || thumbUrl.startsWith("https://")){
                        URL url = null;
                        url = new URL(thumbUrl);
                        bitmap  = BitmapFactory.decodeStream(url.openStream());
                    }
                    else {
                        bitmap = BitmapUtils.loadBitmap(thumbUrl);
                    }
                    Message message = new Message();
                    message.obj = bitmap;
                    Bundle data = new Bundle();
                    data.putString("thumb_url",thumbUrl);
                    data.putString("description", description_wechat);
                    data.putString("share_page_url",sharePageUrl);
                    data.putBoolean("isTocircle", false);
                    data.putString("title",title);
                    data.putInt("share_type",shareType);
                    message.setData(data);
                    handler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start() ;
    }

    public boolean isWxInstalled(){
        // Reads the static api, so getInstance must have run before this is called.
        return api.isWXAppInstalled();
    }

}

/*
 * Builds, signs and sends the app's HTTP API calls, and keeps the login state those calls depend
 * on. Most request methods start from createParams. It adds api_key, a millisecond call_id, the
 * session key when one exists, and a client-identity pair. Each method then adds its own fields,
 * wraps them with newRequest, and hands them to the shared HttpResponseHandler through execute2.
 * Methods with a noUrl flag set to true return the request unsent, so several can be combined
 * through batchRun, whose BatchCallback splits the single reply. Upload helpers build multipart
 * bodies signed by md5Sign with signSecret, which saveAccountInfo replaces with the server's
 * secret after a login.
 */
package com.meltavex.tcamera.api;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.AppInfo;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.dao.AccountDao;
import com.meltavex.tcamera.android.dao.DaoFactory;
import com.meltavex.tcamera.android.dao.DaoType;
import com.meltavex.tcamera.android.dao.NotFoundDaoException;
import com.meltavex.tcamera.android.listener.ProgressListener;
import com.meltavex.tcamera.android.publisher.ProductInfo;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.thirdPart.share.image.ImageCallback;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.CameraPrefs;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.android.utils.thirdparty.ShareConfig;
import com.meltavex.tcamera.api.http.ApiRequestContext;
import com.meltavex.tcamera.api.http.HttpResponseHandler;
import com.meltavex.tcamera.utils.FileNames;
import com.meltavex.tcamera.android.utils.Md5Util;
import com.meltavex.tcamera.utils.json.JsonArray;
import com.meltavex.tcamera.utils.json.JsonObject;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Vector;

public class ApiClient {
    /**
     * Prefix for most endpoint URLs. Requests use it as baseUrl plus a path, or on its own with a
     * "method" parameter when built with noUrl. Because it is a non-final static, a change affects
     * only requests created afterwards.
     */
    public static String baseUrl;
    /** The server address that baseUrl starts with; the debug server setting falls back to it. */
    public static final String DEFAULT_IP = "http://photo-service.example/api";

    static {
        baseUrl = "http://photo-service.example/api";
    }
    /**
     * These three values are read from the application's string resources when the class is first
     * loaded, so TCameraApplication.getInstance() must already return a live instance by then.
     */
    public static final String apiKey = TCameraApplication.getInstance().getResources().getString(R.string.apikey);
    public static final String appId =TCameraApplication.getInstance().getResources().getString(R.string.appid);
    /**
     * The app's own signing secret. Password login signs with it directly, signSecret starts as
     * this value, and resetSessionSecret restores it.
     */
    private static final String secretKey = TCameraApplication.getInstance().getResources().getString(R.string.secretkey);


    /**
     * Copy of login_count from the last login reply, set by saveAccountInfo.
     */
    public static int loginCount = 0;

    /**
     * Null until saveAccountInfo stores a login reply's session_key. createParamsWithSession sends
     * it only when non-empty, and getShortVideoToken turns a null into an empty string.
     */
    public static String sessionKey;
    /**
     * Secret used for signing and handed to each new request. saveAccountInfo swaps in the reply's
     * secret_key, and resetSessionSecret puts the app secret back.
     */
    public static String signSecret = secretKey;
    public static String emptyText = "";

    /**
     * Rebuilt from scratch on every saveAccountInfo call and saved through the account DAO.
     */
    public static JsonObject accountParams;

    public static String talkHost = "http://chat-staging.example";


    /**
     * 创建新的请求
     */
    public static RequestContext newRequest(String url, JsonObject params, final ResultCallback callback) {
        // Each request built here holds the signSecret current at creation. A later change to
        // signSecret does not reach requests that were already built.
        RequestContext requestContext = new ApiRequestContext();
        requestContext.setUrl(url);
        requestContext.setParams(params);
        requestContext.setCallback(callback);
        requestContext.setSecret(signSecret);
        return requestContext;
    }

    /**
     * Always uses the path URL and params that include the session key. noUrl only decides whether
     * the request is sent here (and null returned) or returned unsent for the caller to send. rkey
     * is added only when non-null.
     */
    public static RequestContext registerWithVerifyCode(String phone, String verifyCode, String password, ResultCallback callback, String rkey, boolean noUrl, int visitor) {
        JsonObject params = ApiClient.createParams(false);
        params.put("v", "1.0");
        params.put("phone_num", phone);
        params.put("verify_code", verifyCode);
        params.put("password", password);
        params.put("visitor", visitor);
        if (rkey != null) params.put("rkey", rkey);
        RequestContext _request = newRequest(baseUrl + "/register/withVerifyCode", params, callback);
        if (!noUrl) {
            ApiClient.execute2(_request);
            _request = null;
        }
        return _request;
    }


    /**
     * 获取注册验证码
     */
    public static void getVerifyCode(String phone, ResultCallback callback) {
        // Sent at once; the outcome arrives only through the callback.
        JsonObject params = ApiClient.createParams(false);
        params.put("v", "1.0");
        params.put("phone_num", phone);
        RequestContext _request = newRequest(baseUrl + "/register/getVerifyCode", params, callback);
        execute2(_request);
    }

    /**
     * 校验注册验证码
     */
    public static void validateVerifyCode(String phone, String verifyCode, ResultCallback callback) {
        JsonObject params = ApiClient.createParams(false);
        params.put("v", "1.0");
        params.put("phone_num", phone);
        params.put("verify_code", verifyCode);
        RequestContext _request = newRequest(baseUrl + "/register/validateVerifyCode", params, callback);
        execute2(_request);
    }

    /**
     * With noUrl true, the params omit session_key, the URL is baseUrl alone, the endpoint is
     * named in "method", and the request is returned unsent. Otherwise it is sent and null is
     * returned. Most of the other noUrl methods below follow this pattern.
     */
    public static RequestContext getChartListByCategory(boolean noUrl, int page, int pagesize, long category_id, int chartLimit, ResultCallback callback) {
        JsonObject params = ApiClient.createParams(noUrl);
        params.put("v", "1.0");
        params.put("page", page);
        params.put("page_size", pagesize);
        params.put("category_id", category_id);
        params.put("chart_limit", chartLimit);
        String _url = baseUrl + "/photos/getChartListByCategoryXT";
        // The "method" value mirrors the path with a dot in place of the slash, e.g.
        // /photos/getChartListByCategoryXT becomes photos.getChartListByCategoryXT.
        if (noUrl) {
            _url = baseUrl;
            params.put("method", "photos.getChartListByCategoryXT");
        }
        RequestContext _request = newRequest(_url, params, callback);
        if (!noUrl) {
            execute2(_request);
            _request = null;
        }
        return _request;
    }


    /**
     * Asks the third-party userinfo endpoint for the profile behind the stored access token and
     * openid. An HttpGetTask reports the reply to the image callback.
     */
    public static void fetchWeixinUserInfo(ImageCallback callback) {
        StringBuilder tokenUrl = new StringBuilder();
        tokenUrl.append("https://api.weixin.qq.com/sns/userinfo?access_token=");
        tokenUrl.append(PreferenceStore.getInstance().getWxToken());
        tokenUrl.append("&openid=");
        tokenUrl.append(PreferenceStore.getInstance().getWxOpenid());
        // Only the endpoint without its query is logged, so the token and openid stay out of the
        // log.
        Log.e("token", "url:" + "https://api.weixin.qq.com/sns/userinfo");
        HttpGetTask userinfoTask = new HttpGetTask(callback);
        userinfoTask.execute(new String[]{tokenUrl.toString()});

    }

    /**
     * Exchanges the stored authorization code for an access token using the OAuth
     * authorization_code grant. The code must already have been saved in PreferenceStore, since it
     * is read here unchecked.
     */
    public static void fetchWeixinAccessToken(ImageCallback callback) {
        StringBuilder tokenUrl = new StringBuilder();
        tokenUrl.append("https://api.weixin.qq.com/sns/oauth2/access_token?appid=");
        tokenUrl.append(ShareConfig.wxAppId);
        tokenUrl.append("&secret=");
        tokenUrl.append(ShareConfig.appSecret);
        tokenUrl.append("&code=");
        tokenUrl.append(PreferenceStore.getInstance().getWxCode());
        tokenUrl.append("&grant_type=");
        tokenUrl.append("authorization_code");

        //  获取 access token
        Log.e("token", "url:" + "https://api.weixin.qq.com/sns/oauth2/access_token");
        HttpGetTask tokenTask = new HttpGetTask(callback);
        tokenTask.execute(new String[]{tokenUrl.toString()});

    }

    public static RequestContext getConfig(boolean noUrl, int productId, ResultCallback callback) {
        JsonObject params = ApiClient.createParams(noUrl);
        params.put("v", "1.0");
        params.put("type", productId);
        // visitor_id is sent only when DeviceInfo.startTime, which saveAccountInfo fills from the
        // reply's uid, is positive.
        if (DeviceInfo.startTime > 0L) {
            params.put("visitor_id", DeviceInfo.startTime);
        }
        String _url = baseUrl + "/photos/getConfig";
        if (noUrl) {
            _url = baseUrl;
            params.put("method", "photos.getConfig");
        }
        RequestContext _request = newRequest(_url, params, callback);
        if (!noUrl) {
            execute2(_request);
            _request = null;
        }
        return _request;
    }

    public static RequestContext getActivity(boolean noUrl, int type, ResultCallback callback) {
        JsonObject params = ApiClient.createParams(noUrl);
        params.put("v", "1.0");
        params.put("type", type);
        String _url = baseUrl + "/xiaotie/getActivity";
        if (noUrl) {
            _url = baseUrl;
            params.put("method", "xiaotie.getActivity");
        }
        RequestContext _request = newRequest(_url, params, callback);
        if (!noUrl) {
            execute2(_request);
            _request = null;
        }
        return _request;
    }

    /**
     * 获取圈子列表
     */
    public static RequestContext getCategoryList(boolean noUrl, ResultCallback callback) {
        JsonObject params = ApiClient.createParams(noUrl);
        params.put("v", "1.0");
        String _url = baseUrl + "/photos/getCategoryListXT";
        if (noUrl) {
            _url = baseUrl;
            params.put("method", "photos.getCategoryListXT");
        }
        RequestContext _request = newRequest(_url, params, callback);
        if (!noUrl) {
            execute2(_request);
            _request = null;
        }

        return _request;
    }


    /**
     * 获取小铁热门图列表
     */
    public static RequestContext getChartList(boolean noUrl, int offset, int pageSize, ResultCallback callback) {
        // The offset argument is sent as the "page" field, not as an item offset.
        JsonObject params = ApiClient.createParams(noUrl);
        params.put("v", "1.0");
        params.put("page", offset);
        params.put("page_size", pageSize);
        String _url = baseUrl + "/photos/getChartListXT";
        if (noUrl) {
            _url = baseUrl;
            params.put("method", "photos.getChartListXT");
        }
        RequestContext _request = newRequest(_url, params, callback);
        if (!noUrl) {
            execute2(_request);
            _request = null;
        }
        return _request;
    }

    /**
     * 根据圈子 id 查询热门图片
     */
    public static RequestContext getChartListByGroup(boolean noUrl, long group_id, int offset, int limit, ResultCallback callback) {
        // This group query pages with limit/offset, unlike getChartList's page/page_size.
        JsonObject params = ApiClient.createParams(noUrl);
        params.put("v", "1.0");
        params.put("group_id", group_id);
        params.put("limit", limit);
        params.put("offset", offset);
        String _url = baseUrl + "/photos/getChartListByGroupXT";
        if (noUrl) {
            params.put("method", "photos.getChartListByGroupXT");
            _url = baseUrl;
        }
        RequestContext _request = newRequest(_url, params, callback);
        if (!noUrl) {
            execute2(_request);
            _request = null;
        }
        return _request;
    }

    public static void getIndividualInfo(ResultCallback callback) {
        JsonObject params = ApiClient.createParams(false);
        params.put("v", "1.0");

        RequestContext _request = newRequest(baseUrl + "/xiaotie/getIndividualInfo", params, callback);
        execute2(_request);
    }

    /**
     * Unlike the other noUrl methods, the URL keeps the /weather/get path even in batched form. gz
     * is asked for only when the request is sent directly.
     */
    public static RequestContext getWeather(ResultCallback callback, long longitude, long latitude, boolean noUrl) {
        JsonObject params = ApiClient.createParams(noUrl);
        params.put("v", "1.0");
        params.put("lon", longitude);
        params.put("lat", latitude);
        if (noUrl) {
            params.put("method", "weather.get");
        } else {
            params.put("gz", "compression");
        }
        RequestContext _request = newRequest(baseUrl + "/weather/get", params, callback);
        if (!noUrl) {
            execute2(_request);
            _request = null;
        }
        return _request;
    }

    /**
     * createParams is called with false whatever noUrl is, so session_key is always included. In
     * batched form the params carry "method" instead of gz. deleteShortVideo and getShortVideo
     * below do the same.
     */
    public static RequestContext deletePhoto(long photoId, ResultCallback callback, boolean noUrl) {
        JsonObject params = ApiClient.createParams(false);
        params.put("v", "1.0");
        params.put("pid", photoId);
        String _url = baseUrl + "/photos/delete";
        if (!noUrl) {
            params.put("gz", "compression");
        } else {
            _url = baseUrl;
            params.put("method", "photos.delete");
        }
        RequestContext _request = newRequest(_url, params, callback);
        if (!noUrl) {
            ApiClient.execute2(_request);
            _request = null;
        }
        return _request;
    }

    public static RequestContext deleteShortVideo(long shortVideoId, long uid, ResultCallback callback, boolean noUrl) {
        JsonObject params = ApiClient.createParams(false);
        params.put("v", "1.0");
        params.put("id", shortVideoId);
        params.put("uid", uid);
        String _url = baseUrl + "/shortvideo/delete";
        if (!noUrl) {
            params.put("gz", "compression");
        } else {
            _url = baseUrl;
            params.put("method", "shortvideo.delete");
        }
        RequestContext _request = newRequest(_url, params, callback);
        if (!noUrl) {
            ApiClient.execute2(_request);
            _request = null;
        }
        return _request;
    }

    /**
     * need_mp4_url is always 1, and the count argument goes out as need_share_count.
     */
    public static RequestContext getShortVideo(long shortVideoId, long uid, int count, ResultCallback callback, boolean noUrl) {
        JsonObject params = ApiClient.createParams(false);
        params.put("v", "1.0");
        params.put("id", shortVideoId);
        params.put("need_share_count", count);
        params.put("need_mp4_url", 1);
        params.put("uid", uid);
        String _url = baseUrl + "/shortvideo/get";
        if (noUrl) {
            params.put("method", "shortvideo.get");
            _url = baseUrl;
        } else {
            params.put("gz", "compression");
        }
        RequestContext _request = newRequest(_url, params, callback);
        if (!noUrl) {
            execute2(_request);
            _request = null;
        }
        return _request;
    }

    /**
     * Always posts to bare baseUrl with method photos.getHead and sends at once, so the return
     * value is always null.
     */
    public static RequestContext getHead(long userId, int need_head_url, ResultCallback callback) {
        JsonObject params = ApiClient.createParams(false);
        params.put("user_ids", userId);
        params.put("v", "1.0");
        params.put("head_url_switch", need_head_url);
        params.put("method", "photos.getHead");
        RequestContext _request = newRequest(baseUrl, params, callback);
        ApiClient.execute2(_request);
        _request = null;
        return _request;
    }

    public static void haveAction(int type, String chart_ids, ResultCallback callback) {
        JsonObject params = ApiClient.createParams(false);
        params.put("v", "1.0");
        params.put("type", type);
        params.put("chart_ids", chart_ids);
        RequestContext _request = newRequest(baseUrl + "/xiaotie/haveAction", params, callback);
        execute2(_request);
    }

    public static void getDiscoveryList(ResultCallback callback) {
        // Passing preferUniqKey false makes these params carry the full client_info JSON even when
        // a uniq_key is known.
        JsonObject params = ApiClient.createParamsWithSession(false, false);
        params.put("v", "1.0");
        RequestContext _request = newRequest(baseUrl + "/photos/getDiscoveryListXT", params, callback);
        execute2(_request);
    }

    /**
     * The pages of one type (list entries whose "action" is a URL), for a web tab opened without
     * a URL.
     */
    public static RequestContext createUrlListRequest(boolean noUrl, int type, ResultCallback callback) {
        JsonObject params = ApiClient.createParams(noUrl);
        params.put("v", "1.0");
        params.put("type", type);
        String _url = baseUrl + "/photos/getUrlList";
        if (noUrl) {
            _url = baseUrl;
            params.put("method", "photos.getUrlList");
        }
        RequestContext _request = newRequest(_url, params, callback);
        if (!noUrl) {
            execute2(_request);
            _request = null;
        }
        return _request;
    }

    public static void getIndividualCardList(ResultCallback callback) {
        JsonObject params = ApiClient.createParams(false);
        params.put("v", "1.0");
        RequestContext _request = newRequest(baseUrl + "/xiaotie/getIndividualCardList", params, callback);
        execute2(_request);
    }

    /**
     * The URL comes from CameraPrefs.getTestApiUrl rather than baseUrl, and no "method" is added,
     * so an unsent request keeps its full path. getDynamicGroupList does the same.
     */
    public static RequestContext getDynamicChartByGroup(long group_id, int limit, int offset, boolean noUrl, ResultCallback callback) {
        JsonObject params = ApiClient.createParams(false);
        params.put("v", "1.0");
        params.put("group_id", group_id);
        params.put("limit", limit);
        params.put("offset", offset);
        RequestContext _request = newRequest(new CameraPrefs(TCameraApplication.getInstance()).getTestApiUrl() + "/xiaotie/getDynamicChartByGroup", params, callback);
        if (!noUrl) {
            execute2(_request);
            _request = null;
        }
        return _request;
    }

    public static void getPush(ResultCallback callback) {
        JsonObject params = ApiClient.createParamsWithSession(false, false);
        params.put("v", "1.0");
        // The device id is sent as the push token.
        params.put("token", DeviceInfo.deviceId);
        RequestContext _request = newRequest(baseUrl + "/xiaotie/getPush", params, callback);
        execute2(_request);
    }

    /**
     * 创建第三方绑定用户
     */
    public static RequestContext createThirdParty(ProgressListener listener, boolean noUrl, String user, int third_type, String third_token,
                                                  int visitor, int need_fill_info, String third_app_id, Context context) {
        // createParams drops session_key when noUrl is true, but the field is set explicitly from
        // sessionKey below either way.
        JsonObject params = ApiClient.createParams(noUrl);
        params.put("api_key", apiKey);
        params.put("call_id", System.currentTimeMillis());
        params.put("v", "1.0");
        params.put("session_key", sessionKey);
        params.put("platform", 2);
        params.put("uniq_id", DeviceInfo.deviceId);
        params.put("user", user);
        params.put("third_type", third_type);
        params.put("third_token", third_token);
        params.put("visitor", visitor);
        params.put("need_fill_info", need_fill_info);
        params.put("third_app_id", third_app_id);

        String _url = baseUrl + "/client/createThirdParty";
        if (noUrl) {
            _url = baseUrl;
            params.put("method", "client.createThirdParty");
        } else {
            params.put("gz", "compression");
        }
        // signParams covers every key present when it runs, so method or gz must be set before
        // this line, and any field added after it stays outside the signature.
        params.put("sig", signParams(params));
        // The reply goes to ThirdPartyCreateCallback, which stores the account and reports to the
        // listener; there is no caller callback.
        RequestContext _request = newRequest(_url, params, new ThirdPartyCreateCallback(listener, context));
        if (!noUrl) {
            execute2(_request);
            _request = null;
        }
        return _request;
    }

    /**
     * 第三方登录
     */
    public static RequestContext loginThirdParty(ProgressListener listener, boolean noUrl, String user, int third_type, String third_token, Context context) {
        // Same fields as createThirdParty minus visitor, need_fill_info and third_app_id, signed
        // the same way and answered by ThirdPartyLoginCallback.
        JsonObject params = ApiClient.createParams(noUrl);
        params.put("api_key", apiKey);
        params.put("call_id", System.currentTimeMillis());
        params.put("v", "1.0");
        params.put("session_key", sessionKey);
        params.put("platform", 2);
        params.put("uniq_id", DeviceInfo.deviceId);
        params.put("user", user);
        params.put("third_type", third_type);
        params.put("third_token", third_token);

        String _url = baseUrl + "/client/loginThirdParty2";
        if (noUrl) {
            _url = baseUrl;
            params.put("method", "client.loginThirdParty2");
        } else {
            params.put("gz", "compression");
        }
        params.put("sig", signParams(params));
        RequestContext _request = newRequest(_url, params, new ThirdPartyLoginCallback(listener, context));
        if (!noUrl) {
            execute2(_request);
            _request = null;
        }
        return _request;
    }

    /**
     * 帐号密码登录
     */
    public static void login(String user, String password, int isVerify, String verifyCode, String rkey,
                             Context context, ProgressListener listener) {
        // Password login signs with the app's secretKey rather than signSecret and gives the
        // request secretKey too, so a session secret kept from an earlier login is not used.
        JsonObject params = ApiClient.createParams(false);
        if (rkey != null) {
            params.put("rkey", rkey);
        }
        params.put("v", "1.0");
        params.put("format", "JSON");
        params.put("user", user);
        params.put("password", password);
        params.put("uniq_id", DeviceInfo.deviceId);
        // Removing session_key keeps an existing session out of both the sent fields and the
        // signature.
        params.remove("session_key");
        params.put("gz", "compression");
        params.put("isverify", isVerify);
        params.put("verifycode", verifyCode);
        params.put("tab_sequence", 1L);
        JsonObject extInfo = new JsonObject();
        extInfo.put("station_id", DeviceInfo.stationId);
        params.put("ext_info", extInfo);
        // Computed only after every other field, ext_info included, is in place.
        params.put("sig", signWithSecretKey(params));
        LoginCallback callback = new LoginCallback(listener, context);
        RequestContext _request = new ApiRequestContext();
        _request.setUrl(baseUrl + "/client/login");
        _request.setParams(params);
        _request.setCallback(callback);
        _request.setSecret(secretKey);
        HttpResponseHandler.getInstance().send(_request);
    }

    /**
     * name, property and subproperty are fixed values, and version comes from AppInfo. The version
     * argument only fills lastTag, and only when it is non-empty.
     */
    public static RequestContext getUpdateInfo(int set, ResultCallback callback, String version, boolean noUrl) {
        JsonObject params = ApiClient.createParams(false);
        params.put("v", "1.0");
        params.put("version", AppInfo.getVersion());
        params.put("up", set);
        params.put("name", 11);
        params.put("property", 5);
        params.put("subproperty", 0);
        params.put("channelId", AppInfo.getChannelId());
        params.put("ua", Build.MODEL);
        params.put("os", Build.VERSION.SDK_INT + "_" + Build.VERSION.RELEASE);
        params.put("pubdate", DeviceInfo.pubDate);
        if (version!=null && !version.equals("")) {
            params.put("lastTag", version);
        }
        AppUtils.log(null, "updateinfo", "---> phoneclient.getUpdateInfo: " + params.toString());

        String _url = baseUrl + "/phoneclient/getUpdateInfo";
        if (noUrl) {
            _url = baseUrl;
            params.put("method", "phoneclient.getUpdateInfo");
        }
        RequestContext _request = newRequest(_url, params, callback);
        if (!noUrl) {
            execute2(_request);
            _request = null;
        }
        return _request;
    }

    public static RequestContext getDynamicGroupList(int limit, int offset, boolean noUrl, ResultCallback callback) {
        JsonObject params = ApiClient.createParams(false);
        params.put("v", "1.0");
        params.put("limit", limit);
        params.put("offset", offset);
        RequestContext _request = newRequest(new CameraPrefs(TCameraApplication.getInstance()).getTestApiUrl() + "/xiaotie/getDynamicGroupList", params, callback);
        if (!noUrl) {
            execute2(_request);
            _request = null;
        }
        return _request;
    }

    /**
     * 获取用户的短视频和照片流列表
     */
    public static void getPhotosAndShortVideo(ResultCallback callback, int shortVideo_offset, int photo_offset, int limit) {
        JsonObject params = ApiClient.createParams(false);
        params.put("v", "1.0");
        params.put("shortvideo_offset", shortVideo_offset);
        params.put("photo_offset", photo_offset);
        params.put("limit", limit);
        RequestContext _request = newRequest(baseUrl + "/xiaotie/getPhotosAndShortVideo", params, callback);
        execute2(_request);
    }

    /**
     * 发送小铁图片
     */
    public static void sendGroupPhoto(long groupId, int albumId, String caption, long qid, int needSyncRenren, ResultCallback callback) {
        JsonObject params = ApiClient.createParams(false);
        params.put("v", "1.0");
        params.put("groupId", groupId);
        // albumId is sent as a string and only when non-zero.
        if (albumId != 0) {
            params.put("albumId", String.valueOf(albumId));
        }
        params.put("caption", caption);
        params.put("qid", qid);
        params.put("need_sync", needSyncRenren);
        AppUtils.dump(params.toJsonString());
        Log.d("group_album", params.toJsonString());
        RequestContext _request = newRequest(baseUrl + "/groupalbum/sendMultiGroupPhoto", params, callback);
        ApiClient.execute2(_request);
    }


    /**
     * 获取小视频 token
     */
    public static void getShortVideoToken(long session_key, ResultCallback callback) {
        JsonObject params = ApiClient.createParams(false);
        params.put("v", "1.0");
        params.put("appid", appId);
        Log.i("wlf", "getShortVideoToken  m_sessionKey = " + (sessionKey == null ? "null" : "***"));
        // A null sessionKey is replaced by "" in the shared field, so session_key is always
        // present in this request. Later createParams calls still skip it as empty.
        if (sessionKey == null) {
            sessionKey = "";
        }
        params.put("session_key", sessionKey);
        // Signed with signSecret over all fields, including the session_key just set.
        params.put("sig", ApiClient.signWithSignSecret(params));
        RequestContext _request = newRequest(baseUrl + "/shortvideo/getLetvToken", params, callback);
        execute2(_request);
    }

    /**
     * 保存短视频
     */
    public static void saveShortVideo(String videoId, String title, JsonObject placeData, ResultCallback callback,
                                      int sourceControl, String thumbUrl) {
        JsonObject params = ApiClient.createParams(false);
        params.put("v", "1.0");
        params.put("title", title);
        params.put("video_id", videoId);
        params.put("video_from", 1L);
        params.put("sourceControl", sourceControl);
        // A non-empty thumbUrl fills all three thumbnail fields with the same URL. placeData is
        // sent as its JSON string.
        if (!TextUtils.isEmpty(thumbUrl)) {
            params.put("largeThumbUrl", thumbUrl);
            params.put("tinyThumbUrl", thumbUrl);
            params.put("mainThumbUrl", thumbUrl);
        }
        if (placeData != null) {
            params.put("place_data", placeData.toJsonString());
        }
        RequestContext _request = newRequest(baseUrl + "/shortvideo/save", params, callback);
        execute2(_request);
    }

    public static void shortVideoCallback(String resourceId, String videoKey, String videoTitle) {
        JsonObject params = ApiClient.createParams(false);
        params.put("v", "1.0");
        params.put("resource_id", resourceId);
        params.put("video_key", videoKey);
        params.put("video_title", videoTitle);
        // No callback is given, so the reply is not passed back to the caller.
        RequestContext _request = newRequest(baseUrl + "/shortvideo/callback", params, null);
        execute2(_request);
    }

    /**
     * Same as batchRunWithCache with caching turned off.
     */
    public static OnceCallback batchRun(RequestContext[] requests) {
        return batchRunWithCache(requests, false);
    }

    /**
     * 批量请求
     */
    public static OnceCallback batchRunWithCache(RequestContext[] requests,
                                                 boolean isCache) {
        // A null array fails fast, an empty one sends nothing and returns null, and more than 15
        // requests are rejected before any network work.
        if (requests == null) {
            throw new NullPointerException();
        }
        if (requests.length == 0) {
            return null;
        }
        if (requests.length > 15) {
            throw new IllegalArgumentException("At most 15 requests!");
        }
        JsonArray array = new JsonArray();
        // Null entries are left out of method_feed. BatchCallback skips them too, so results line
        // up with the remaining requests in order.
        for (RequestContext requestContext : requests) {
            if (requestContext != null) {
                array.add(requestContext.getBatchParams());
            }
        }

        String methodFeed = array.toJsonString();
        JsonObject params = ApiClient.createParams(false);
        params.put("method_feed", methodFeed);
        params.put("v", "1.0");
        params.put("format", "json");
        params.put("gz", "compression");
        ResultCallback callback = new BatchCallback(requests);
        // The BatchCallback is wrapped in OnceCallback, and that wrapper is what the caller gets
        // back.
        callback = new OnceCallback(callback);
        RequestContext requestContext = newRequest(baseUrl + "/batch/run", params, callback);
        // Unlike execute2, this passes the cache flag on to HttpResponseHandler.
        HttpResponseHandler.getInstance().send(requestContext, isCache);
        return (OnceCallback) callback;
    }

    /**
     * 创建图片上传请求
     */
    public static ProductInfo newUploadPhotoRequest(long qid) {
        // Describes a type-2 upload to /photos/uploadbin for the given qid, carrying the current
        // signSecret.
        ProductInfo productInfo = new ProductInfo();
        productInfo.setId(qid);
        productInfo.setUploadUrl(baseUrl + "/photos/uploadbin");
        productInfo.setSecret(signSecret);
        productInfo.setType(2);
        Log.d("sunnyykn", "upload photo request:" + productInfo.toString());
        return productInfo;
    }

    /**
     * keys and values are parallel lists fed to encodeMultipart. It signs every pair except the
     * last and writes the signature into that last slot, so "sig" must stay last with its ""
     * placeholder.
     */
    public static JsonObject buildUploadData(long qid, int seqId, int photoTotal, int needPhotoUrl, String file_name, byte[] data) {
        JsonObject map = new JsonObject();
        Vector<String> keys = new Vector<String>();
        Vector<String> values = new Vector<String>();
        keys.add("api_key");
        keys.add("call_id");
        keys.add("v");
        keys.add("aid");
        keys.add("default_album_switch");
        // session_key is added to both lists under the same hasSession check, keeping each key
        // next to its value.
        if (AppUtils.hasSession(TCameraApplication.getInstance())) {
            keys.add("session_key");
        }
        keys.add("photo_total");
        keys.add("qid");
        keys.add("seqid");
        keys.add("need_photo_url");
        keys.add("file_name");
        keys.add("sig");
        values.add(apiKey);
        values.add("" + System.currentTimeMillis());
        values.add("1.0");
        values.add("-1");
        values.add("5");
        if (AppUtils.hasSession(TCameraApplication.getInstance())) {
            values.add(sessionKey);
        }
        // A single-photo upload reports photo_total 0: for example 1 becomes "0", while 3 stays
        // "3".
        values.add("" + (photoTotal == 1 ? 0 : photoTotal));
        values.add("" + qid);
        values.add("" + seqId);
        values.add("" + needPhotoUrl);
        values.add(file_name);
        values.add("");
        String[] ks = new String[keys.size()];
        keys.copyInto(ks);
        String[] vs = new String[values.size()];
        values.copyInto(vs);
        // The whole multipart body is stored under "data", or null if encoding failed.
        map.put("data", ApiClient.encodeMultipart(ks, vs, data));
        return map;
    }

    public static JsonObject buildPhotoData(long qid, long gid, byte[] data, int photoTotal, int seqId) {
        JsonObject obj = new JsonObject();
        Pair result = ApiClient.getClientInfoPair();
        String infoKey = (String) result.first;
        String infoValue = (String) result.second;
        // The client-info pair sits seventh in both arrays, and sig again comes last so
        // encodeMultipart can fill it.
        obj.put("data", ApiClient.encodeMultipart(new String[]{
                "photo_total",
                "group_id",
                "qid", "seq_id", "api_key",
                "call_id",
                infoKey,
                "format", "session_key", "v", "sig"
        }, new String[]{String.valueOf(photoTotal),
                       String.valueOf(gid), String.valueOf(qid), String.valueOf(seqId),
                       apiKey, String.valueOf(System.currentTimeMillis()),
                       infoValue, "json", sessionKey, "1.0", ""}, data));
        return obj;
    }

    /**
     * 上传图片
     */
    public static JsonObject buildUploadRequest(Long id, Long qid, int photoTotal, byte[] data, int uploadType,
                                                int htf, int from, String statistic, String aid, String caption,
                                                String placeData, int seqId, int tailAppId, long targetPageId,
                                                String tagList, int sourceControl, String chartList,
                                                String filterList) {
        JsonObject request = new JsonObject();
        // photoTotal -1 selects the body without qid, photo count or sequence fields. Any other
        // count uses the tail body, with 1 sent as 0.
        if (photoTotal == -1) {
            request.put("data",
                    ApiClient.buildSendPhotoBody(aid, String.valueOf(uploadType), String.valueOf(htf), from,
                                                 statistic, caption, placeData, data, tagList, sourceControl,
                                                 chartList, filterList));
        } else {
            int total = photoTotal == 1 ? 0 : photoTotal;
            request.put("data",
                    ApiClient.buildTailUploadBodyWithTarget(String.valueOf(qid), String.valueOf(total), aid,
                                                            String.valueOf(uploadType), String.valueOf(htf), from,
                                                            statistic, caption, placeData, data,
                                                            String.valueOf(seqId), String.valueOf(tailAppId),
                                                            String.valueOf(targetPageId), tagList, sourceControl,
                                                            chartList, filterList));
        }

        // misc carries the device key from getDeviceId next to the body.
        request.put("misc", getDeviceId());
        return request;
    }

    private static String getDeviceId() {
        return AppUtils.readDeviceKey(TCameraApplication.getInstance(), 0).intern();
    }

    /**
     * 上传图片（带文件名及校园分享信息）
     */
    public static JsonObject buildUploadRequestWithTarget(Long id, Long qid, int photoTotal, byte[] data,
                                                          int uploadType, int htf, int from, String statistic,
                                                          String aid, String fileName, String caption,
                                                          String placeData, int seqId, int tailAppId,
                                                          int shareToCampus, int schoolId, long targetPageId,
                                                          String tagList, int sourceControl, String chartList,
                                                          String filterList) {
        // Same choice as buildUploadRequest, but the tail branch also sends the file name, campus
        // sharing, school id and target page.
        JsonObject request = new JsonObject();
        if (photoTotal == -1) {
            request.put("data",
                    ApiClient.buildSendPhotoBody(aid, String.valueOf(uploadType), String.valueOf(htf), from,
                                                 statistic, caption, placeData, data, tagList, sourceControl,
                                                 chartList, filterList));
        } else {
            int total = photoTotal == 1 ? 0 : photoTotal;
            request.put("data",
                    ApiClient.buildTailUploadBody(String.valueOf(qid), String.valueOf(total), aid,
                                                  String.valueOf(uploadType), String.valueOf(htf), from, statistic,
                                                  fileName, caption, placeData, data, String.valueOf(seqId),
                                                  String.valueOf(tailAppId), shareToCampus, schoolId, targetPageId,
                                                  tagList, sourceControl, chartList, filterList));
        }
        request.put("misc", getDeviceId());
        return request;
    }

    /**
     * 上传图片
     */
    public static JsonObject buildPhotoUploadRequest(Long id, Long qid, int photoTotal, byte[] data, String albumId,
                                                     int seqId) {

        JsonObject request = new JsonObject();

        // Always uses the register body, and photoTotal is sent unchanged, including 1 and -1.
        request.put("data",
                ApiClient.buildRegisterBody(String.valueOf(qid), String.valueOf(photoTotal), albumId, data,
                                            String.valueOf(seqId)));
        return request;
    }


    /**
     * Prefers uniq_key over the full client info when one is known.
     */
    public static JsonObject createParams(boolean noUrl) {
        return ApiClient.createParamsWithSession(noUrl, true);
    }

    /**
     * Every call stamps a fresh millisecond call_id, so params built at different times differ
     * even when all other fields are the same.
     */
    public static JsonObject createParamsWithSession(boolean noUrl, boolean preferUniqKey) {
        JsonObject params = new JsonObject();
        params.put("api_key", apiKey);
        params.put("call_id", System.currentTimeMillis());
        // session_key is left out in batched form and whenever no session exists, e.g. before
        // login or after it became "".
        if (!noUrl && !TextUtils.isEmpty(sessionKey)) {
            params.put("session_key", sessionKey);
            Log.d("zxc", "session ***");
        }

        // Adds exactly one of uniq_key or client_info.
        ApiClient.applyAccount(params, preferUniqKey);
        return params;
    }

    /**
     * Signs every field present so far. Each value is cut to its first 50 characters, paired as
     * key=value, and passed to md5Sign with signSecret. For example, a 60-character caption
     * contributes only its first 50 characters.
     */
    private static String signParams(JsonObject param) {
        String[] keys = param.keys();
        StringBuilder builder = new StringBuilder();
        Vector<String> list = new Vector<>();

        for (String key : keys) {
            String value = param.get(key).toString();
            builder.append(key).append('=').append(URLEncoder.encode(value)).append('&');
            if (value.length() > 50) {
                value = value.substring(0, 50);
            }
            list.add(key + "=" + value);
        }
        String[] kv = new String[list.size()];
        list.copyInto(kv);
        String sig = md5Sign(kv, signSecret);
        return sig;
    }

    /**
     * 使用应用密钥签名（登录用）
     */
    private static String signWithSecretKey(JsonObject param) {
        // Same steps as signParams but keyed with the app secretKey, so the result does not depend
        // on any session secret.
        String[] keys = param.keys();
        StringBuilder builder = new StringBuilder();
        Vector<String> list = new Vector<>();

        for (String key : keys) {
            String value = param.get(key).toString();
            builder.append(key).append('=').append(URLEncoder.encode(value)).append('&');
            if (value.length() > 50) {
                value = value.substring(0, 50);
            }
            list.add(key + "=" + value);
        }
        String[] kv = new String[list.size()];
        list.copyInto(kv);
        return md5Sign(kv, secretKey);
    }

    /**
     * Same result as signParams; both sign with signSecret.
     */
    private static String signWithSignSecret(JsonObject param) {
        String[] keys = param.keys();
        StringBuilder builder = new StringBuilder();
        Vector<String> list = new Vector<>();

        for (String key : keys) {
            String value = param.get(key).toString();
            builder.append(key).append('=').append(URLEncoder.encode(value)).append('&');
            if (value.length() > 50) {
                value = value.substring(0, 50);
            }
            list.add(key + "=" + value);
        }
        String[] kv = new String[list.size()];
        list.copyInto(kv);
        return md5Sign(kv, signSecret);
    }

    /**
     * 参数排序后拼接密钥，取 MD5 作为签名
     */
    public static String md5Sign(String[] params, String secret) {
        // Sorts the key=value strings into ascending String order with a bubble pass, changing the
        // caller's array in place. The sort makes the signature independent of field order.
        for (int i = 0; i < params.length; i++) {
            for (int j = params.length - 1; j > i; j--) {
                if (params[j].compareTo(params[j - 1]) < 0) {
                    String tmpStr = params[j];
                    params[j] = params[j - 1];
                    params[j - 1] = tmpStr;
                }
            }
        }
        // Pairs are joined with no separator, the secret is appended, and the whole string is
        // hashed. For ["v=1.0", "api_key=k"] the hashed text is "api_key=kv=1.0" followed by the
        // secret.
        StringBuffer param = new StringBuffer();
        for (int i = 0; i < params.length; i++) {
            param.append(params[i]);
        }
        return Md5Util.md5(param.append(secret).toString());
    }

    /**
     * Restores the app secret for requests created afterwards, undoing the secret_key installed by
     * saveAccountInfo.
     */
    public static void resetSessionSecret() {
        signSecret = secretKey;
    }

    /**
     * Null params are ignored.
     */
    public static void applyAccount(JsonObject params, boolean preferUniqKey) {
        if (params != null) {
            Pair pair = getClientInfoPair(preferUniqKey);
            params.put((String) pair.first, (String) pair.second);
        }
    }

    public static Pair getClientInfoPair() {
        return getClientInfoPair(true);
    }

    /**
     * 有 uniq_key 时优先使用，否则附带完整的客户端信息
     */
    public static Pair getClientInfoPair(boolean preferUniqKey) {
        String key;
        String value;
        // uniq_key is chosen only when preferred and DeviceInfo.channelId, which saveAccountInfo
        // fills from the reply's uniq_key, is non-empty. Otherwise the full client_info JSON is
        // sent.
        if (preferUniqKey && !TextUtils.isEmpty(DeviceInfo.channelId)) {
            key = "uniq_key";
            value = DeviceInfo.channelId;
        } else {
            key = "client_info";
            value = buildClientInfo();
        }
        return new Pair<>(key, value);
    }

    /**
     * Serializes device, OS, channel and version details into one JSON string. The device id fills
     * both imei and uniqid.
     */
    public static String buildClientInfo() {
        JsonObject info = new JsonObject();
        info.put("imsi", "" + DeviceInfo.imsi);
        info.put("imei", DeviceInfo.deviceId);
        info.put("os", Build.VERSION.SDK + "_" + Build.VERSION.RELEASE);
        info.put("screen", DeviceInfo.screen);
        info.put("from", AppInfo.getChannelId());
        info.put("uniqid", DeviceInfo.deviceId);
        info.put("version", AppInfo.getVersion());
        info.put("mac", DeviceInfo.mac);
        info.put("other", DeviceInfo.otherInfo + ",");
        info.put("imsi", "" + DeviceInfo.imsi);
        info.put("terminal_type", 2L);
        info.put("os_type", 11L);
        info.put("model", Build.MODEL);
        return info.toJsonString();
    }

    public static void activeClient(String uniqId, int type, ResultCallback callback) {
        // Does nothing for a null or empty uniqId. data is a one-element JSON array string holding
        // the type and a num of 1.
        if (!TextUtils.isEmpty(uniqId)) {
            JsonObject params = ApiClient.createParams(false);
            params.put("v", "1.0");
            params.put("format", "json");
            params.put("uniq_id", uniqId);
            params.put("fromid", AppInfo.getChannelId());
            JsonArray data = new JsonArray();
            JsonObject item = new JsonObject();
            data.add(item);
            item.put("type", type);
            item.put("num", 1L);
            params.put("data", data.toJsonString());
            RequestContext _request = newRequest(baseUrl + "/phoneclient/activeClient", params, callback);
            execute2(_request);
        }
    }

    /**
     * Built without newRequest, so the callback is set only when non-null; the secret is still
     * signSecret.
     */
    public static void sendFeed(String aid, long qid, int shareToCampus, int schoolId, long targetPageId,
                                ResultCallback callback) {
        JsonObject params = ApiClient.createParams(false);
        params.put("send_feed", 1L);
        if (aid != null) {
            params.put("aid", aid);
        }
        params.put("qid", qid);
        params.put("v", "1.0");
        params.put("share_to_campus_new", shareToCampus);
        params.put("school_id", schoolId);
        // target_page_id is left out when it is not positive or equals DeviceInfo.startTime, the
        // uid stored at login. For example, with uid 42 a targetPageId of 42 sends no target.
        if (targetPageId > 0L && targetPageId != DeviceInfo.startTime) {
            params.put("target_page_id", targetPageId);
        }
        RequestContext _request = new ApiRequestContext();
        _request.setUrl(baseUrl + "/photos/sendFeed");
        _request.setParams(params);
        if (callback != null) {
            _request.setCallback(callback);
        }
        _request.setSecret(signSecret);
        HttpResponseHandler.getInstance().send(_request);
    }

    public static void sendFeed(String aid, long qid, long targetPageId, boolean isPrivate, int sourceControl,
                                ResultCallback callback) {
        JsonObject params = ApiClient.createParams(false);
        params.put("send_feed", 1L);
        if (aid != null) {
            params.put("aid", aid);
        }
        params.put("qid", qid);
        if (targetPageId > 0L && targetPageId != DeviceInfo.startTime) {
            params.put("target_page_id", targetPageId);
        }
        params.put("v", "1.0");
        // Only private posts carry sourceControl and privacy_flag 1, while default_album_switch
        // "5" is always sent.
        if (isPrivate) {
            params.put("sourceControl", sourceControl);
            params.put("privacy_flag", 1L);
        }
        params.put("default_album_switch", "5");
        RequestContext _request = new ApiRequestContext();
        _request.setUrl(baseUrl + "/photos/sendFeed");
        _request.setParams(params);
        if (callback != null) {
            _request.setCallback(callback);
        }
        _request.setSecret(signSecret);
        HttpResponseHandler.getInstance().send(_request);
    }

    public static void addFeedback(String content, ResultCallback callback) {
        JsonObject params = ApiClient.createParams(false);
        params.put("v", "1.0");
        params.put("type", 1L);
        params.put("clinet_info", buildClientInfo());
        params.put("content", content);
        RequestContext _request = newRequest(baseUrl + "/xiaotie/addFeedback", params, callback);
        execute2(_request);
    }

    /**
     * 有 session 时走 opLog，否则走 opLog2
     */
    public static void opLog(String dValue, String sValue) {
        // The endpoint depends on whether createParams added session_key. With a non-empty
        // sessionKey the call goes to /phoneclient/opLog, otherwise to /phoneclient/opLog2. No
        // callback is attached.
        JsonObject params = ApiClient.createParams(false);
        params.put("v", "1.0");
        params.put("d", dValue);
        params.put("s", sValue);
        RequestContext _request = newRequest(params.containsKey("session_key") ? baseUrl + "/phoneclient/opLog"
                : baseUrl + "/phoneclient/opLog2", params, null);
        execute2(_request);
    }

    /**
     * Sends a type-2 request whose params are the multipart head body plus the misc device key.
     */
    public static void uploadHead(byte[] data, int from, String statistic, String reserved, ResultCallback callback,
                                  int isRegister) {
        JsonObject params = new JsonObject();
        params.put("data", buildHeadBody(String.valueOf(from), statistic, reserved, data, isRegister));
        params.put("misc", getDeviceId());
        RequestContext _request = new ApiRequestContext();
        _request.setUrl(baseUrl + "/photos/uploadHead");
        _request.setParams(params);
        _request.setCallback(callback);
        _request.setSecret(signSecret);
        _request.setType(2);
        HttpResponseHandler.getInstance().send(_request);
    }

    /**
     * If the file cannot be read, the method toasts and returns without calling the callback. The
     * request is created with paramsUpload, then given the multipart object from buildUploadData
     * (need_photo_url 1) as its params, and sent as type 2.
     */
    public static void uploadWithoutLogin(String filePath, long qid, int seqId, String fileName, int photoTotal,
                                          ResultCallback callback) {
        JsonObject paramsUpload = ApiClient.createParams(false);
        byte[] datas = readImageBytes(filePath);
        if (datas == null) {
            AppUtils.log((Object) "ServiceProvider", "数据库读取失败");
            AppUtils.toast("图片读取失败", false);
            return;
        }
        JsonObject seUpload = ApiClient.buildUploadData(qid, seqId, photoTotal, 1, fileName, datas);
        paramsUpload.put("v", "1.0");
        RequestContext uploadRequest =
                newRequest(ApiClient.baseUrl + "/photos/uploadWithoutLogin", paramsUpload, callback);
        uploadRequest.setParams(seUpload);
        uploadRequest.setType(2);
        execute2(uploadRequest);
    }

    /**
     * Same flow as uploadWithoutLogin but posts to /photos/uploadbin.
     */
    public static void uploadPhotoBin(String filePath, long qid, int seqId, String fileName, int photoTotal,
                                      ResultCallback callback) {
        JsonObject paramsUpload = ApiClient.createParams(false);
        byte[] datas = readImageBytes(filePath);
        if (datas == null) {
            AppUtils.log((Object) "ServiceProvider", "数据库读取失败");
            AppUtils.toast("图片读取失败", false);
            return;
        }
        JsonObject seUpload = ApiClient.buildUploadData(qid, seqId, photoTotal, 1, fileName, datas);
        paramsUpload.put("v", "1.0");
        RequestContext uploadRequest =
                newRequest(ApiClient.baseUrl + "/photos/uploadbin", paramsUpload, callback);
        uploadRequest.setParams(seUpload);
        uploadRequest.setType(2);
        execute2(uploadRequest);
    }

    /**
     * 上传单张图片（如分享用的 GIF），与 uploadPhotoBin 相同
     */
    public static void uploadImage(String filePath, long qid, int seqId, String fileName, int photoTotal,
                                   ResultCallback callback) {
        uploadPhotoBin(filePath, qid, seqId, fileName, photoTotal, callback);
    }

    private static byte[] readImageBytes(String filePath) {
        AppUtils.log((Object) "dlqbb", "getImageData");
        byte[] data;
        try {
            data = AppUtils.readBytes(TCameraApplication.getInstance().getContentResolver()
                    .openInputStream(Uri.parse("file://" + filePath)));
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.toast("图片读取失败", false);
            data = null;
        }
        return data;
    }


    /**
     * Stores a login reply. The session_key and secret_key become the values used by later
     * requests, user fields are copied into DeviceInfo, and the account is saved through the
     * account DAO. Requests built before this call keep the old secret.
     */
    static void saveAccountInfo(JsonObject result, Context context, boolean fromPasswordLogin) {
        String sesseionKey = result.getString("session_key");

        // assert checks only when assertions are enabled; otherwise a null session_key is stored
        // as it is.
        assert sesseionKey != null;
        sessionKey = sesseionKey;

        String secret = result.getString("secret_key");
        assert secret != null;
        // From here on, newRequest and the multipart signer use the server's secret.
        signSecret = secret;

        DeviceInfo.startTime = result.getLong("uid");
        DeviceInfo.lastUrl = result.getString("user_name");
        DeviceInfo.loginCount = result.getLong("login_count");
        DeviceInfo.lastTag = result.getString("head_url");
        DeviceInfo.vipUrl = result.getString("vip_url");
        DeviceInfo.vipIconUrl = result.getString("vip_icon_url");
        DeviceInfo.userId = result.getString("ticket");
        DeviceInfo.sessionId = result.getString("web_ticket");
        DeviceInfo.channelId = result.getString("uniq_key");
        AppUtils.log((Object) "TestNewsWeb", "ServiceProvider Variables.ticket = ***");
        // 第三方登录时使用第三方头像和昵称
        if (!fromPasswordLogin) {
            // For third-party logins, a non-empty stored head URL or nickname replaces the reply's
            // values. LoginCallback empties these first for password logins.
            String headUrl = PreferenceStore.getInstance().getThirdHeadUrl();
            String nickName = PreferenceStore.getInstance().getThirdNikeName();
            if (!TextUtils.isEmpty(headUrl)) {
                DeviceInfo.lastTag = headUrl;
            }
            if (!TextUtils.isEmpty(nickName)) {
                DeviceInfo.lastUrl = nickName;
            }
        }

        loginCount = (int) result.getLong("login_count");


        // A reply with login_count 0 sets is_new_register_account_login in the default shared
        // preferences; commit writes synchronously.
        if (loginCount == 0) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_new_register_account_login",
                                                                                     true).commit();
        }

        // Snapshot of the session and profile just stored, including the current signSecret under
        // srt_key. name is added only when known.
        accountParams = new JsonObject();
        accountParams.put("uid", DeviceInfo.startTime);
        accountParams.put("account", DeviceInfo.account);
        accountParams.put("pwd", DeviceInfo.password);
        accountParams.put("sessionkey", sessionKey);
        accountParams.put("ticket", DeviceInfo.userId);
        accountParams.put("web_ticket", DeviceInfo.sessionId);
        accountParams.put("uniq_key", DeviceInfo.channelId);
        accountParams.put("srt_key", signSecret);
        accountParams.put("head_url", DeviceInfo.lastTag);
        accountParams.put("user_state", DeviceInfo.userState);
        if (DeviceInfo.lastUrl != null) {
            accountParams.put("name", DeviceInfo.lastUrl);
        }

        // Saves the account, then clears the stored head photo with a null array. Without an
        // account DAO both steps are skipped silently.
        try {
            ((AccountDao) DaoFactory.getInstance().getDao(DaoType.ACCOUNT)).saveAccount(accountParams, context);
            ((AccountDao) DaoFactory.getInstance().getDao(DaoType.ACCOUNT)).updateHeadPhoto(context, (byte[]) null);
        } catch (NotFoundDaoException e) {
            // 找不到帐号 DAO 时忽略
        }
    }

    /**
     * Sends through the shared HttpResponseHandler without the cache flag batchRunWithCache can
     * pass.
     */
    public static void execute2(RequestContext request) {
        HttpResponseHandler.getInstance().send(request);
    }


    private static byte[] buildSendPhotoBody(String aid, String uploadType, String htf, int from, String statistic,
                                             String caption, String placeData, byte[] data, String tagList,
                                             int sourceControl, String chartList, String filterList) {
        Pair pair = ApiClient.getClientInfoPair();
        String infoKey = (String) pair.first;
        String infoValue = (String) pair.second;
        // The two variants differ only in whether a caption field is present. Both send has_tag
        // "1" when tagList is non-empty, privacy_flag "1", default_album_switch "5", and a
        // trailing sig placeholder for encodeMultipart to fill.
        return caption != null
                ? ApiClient.encodeMultipart(new String[]{"aid", "api_key", "call_id", "caption", infoKey,
                "statistic", "format", "htf", "place_data", "session_key", "upload_type", "v", "from", "has_tag",
                "tag_list", "sourceControl", "privacy_flag", "chart_list", "filter_list", "default_album_switch",
                "sig"},
                new String[]{aid, apiKey, String.valueOf(System.currentTimeMillis()), caption, infoValue, statistic,
                "json", htf, placeData, sessionKey, uploadType, "1.0", String.valueOf(from),
                TextUtils.isEmpty(tagList) ? "0" : "1", tagList, String.valueOf(sourceControl), "1", chartList,
                filterList, "5", ""}, data)
                : ApiClient.encodeMultipart(new String[]{"aid", "api_key", "call_id", infoKey, "statistic",
                "format", "htf", "place_data", "session_key", "upload_type", "v", "from", "has_tag", "tag_list",
                "sourceControl", "privacy_flag", "chart_list", "filter_list", "default_album_switch", "sig"},
                new String[]{aid, apiKey, String.valueOf(System.currentTimeMillis()), infoValue, statistic, "json",
                htf, placeData, sessionKey, uploadType, "1.0", String.valueOf(from),
                TextUtils.isEmpty(tagList) ? "0" : "1", tagList, String.valueOf(sourceControl), "1", chartList,
                filterList, "5", ""}, data);
    }

    private static byte[] buildTailUploadBody(String qid, String photoTotal, String aid, String uploadType,
                                              String htf, int from, String statistic, String fileName,
                                              String caption, String placeData, byte[] data, String seqId,
                                              String tailAppId, int shareToCampus, int schoolId, long targetPageId,
                                              String tagList, int sourceControl, String chartList,
                                              String filterList) {
        Log.i("Tail", "TailID = " + tailAppId);
        Pair pair = ApiClient.getClientInfoPair();
        String infoKey = (String) pair.first;
        String infoValue = (String) pair.second;
        // Like buildSendPhotoBody plus qid, photo_total, file_name, seqid and tail_appid. Only the
        // caption variant also carries share_to_campus_new, school_id and target_page_id.
        return caption != null
                ? ApiClient.encodeMultipart(new String[]{"qid", "photo_total", "aid", "api_key", "call_id",
                "file_name", "caption", infoKey, "statistic", "format", "htf", "place_data", "session_key",
                "upload_type", "v", "from", "seqid", "tail_appid", "share_to_campus_new", "school_id",
                "target_page_id", "has_tag", "tag_list", "sourceControl", "privacy_flag", "chart_list",
                "filter_list", "default_album_switch", "sig"},
                new String[]{qid, photoTotal, aid, apiKey, String.valueOf(System.currentTimeMillis()), fileName,
                caption, infoValue, statistic, "json", htf, placeData, sessionKey, uploadType, "1.0",
                String.valueOf(from), seqId, tailAppId, "" + shareToCampus, "" + schoolId, "" + targetPageId,
                TextUtils.isEmpty(tagList) ? "0" : "1", tagList, String.valueOf(sourceControl), "1", chartList,
                filterList, "5", ""}, data)
                : ApiClient.encodeMultipart(new String[]{"qid", "photo_total", "aid", "api_key", "call_id",
                "file_name", infoKey, "statistic", "format", "htf", "place_data", "session_key", "upload_type",
                "v", "from", "seqid", "tail_appid", "has_tag", "tag_list", "sourceControl", "privacy_flag",
                "chart_list", "filter_list", "default_album_switch", "sig"},
                new String[]{qid, photoTotal, aid, apiKey, String.valueOf(System.currentTimeMillis()), fileName,
                infoValue, statistic, "json", htf, placeData, sessionKey, uploadType, "1.0", String.valueOf(from),
                seqId, tailAppId, TextUtils.isEmpty(tagList) ? "0" : "1", tagList, String.valueOf(sourceControl),
                "1", chartList, filterList, "5", ""}, data);
    }

    private static byte[] buildTailUploadBodyWithTarget(String qid, String photoTotal, String aid,
                                                        String uploadType, String htf, int from, String statistic,
                                                        String caption, String placeData, byte[] data, String seqId,
                                                        String tailAppId, String targetPageId, String tagList,
                                                        int sourceControl, String chartList, String filterList) {
        Log.i("Tail", "TailID = " + tailAppId);
        Pair pair = ApiClient.getClientInfoPair();
        String infoKey = (String) pair.first;
        String infoValue = (String) pair.second;
        // Like buildTailUploadBody without the file name or campus fields; target_page_id is
        // present in both variants.
        return caption != null
                ? ApiClient.encodeMultipart(new String[]{"qid", "photo_total", "aid", "api_key", "call_id",
                "caption", infoKey, "statistic", "format", "htf", "place_data", "session_key", "upload_type", "v",
                "from", "seqid", "tail_appid", "target_page_id", "has_tag", "tag_list", "sourceControl",
                "privacy_flag", "chart_list", "filter_list", "default_album_switch", "sig"},
                new String[]{qid, photoTotal, aid, apiKey, String.valueOf(System.currentTimeMillis()), caption,
                infoValue, statistic, "json", htf, placeData, sessionKey, uploadType, "1.0", String.valueOf(from),
                seqId, tailAppId, targetPageId, TextUtils.isEmpty(tagList) ? "0" : "1", tagList,
                String.valueOf(sourceControl), "1", chartList, filterList, "5", ""}, data)
                : ApiClient.encodeMultipart(new String[]{"qid", "photo_total", "aid", "api_key", "call_id",
                infoKey, "statistic", "format", "htf", "place_data", "session_key", "upload_type", "v", "from",
                "seqid", "tail_appid", "target_page_id", "has_tag", "tag_list", "sourceControl", "privacy_flag",
                "chart_list", "filter_list", "default_album_switch", "sig"},
                new String[]{qid, photoTotal, aid, apiKey, String.valueOf(System.currentTimeMillis()), infoValue,
                statistic, "json", htf, placeData, sessionKey, uploadType, "1.0", String.valueOf(from), seqId,
                tailAppId, targetPageId, TextUtils.isEmpty(tagList) ? "0" : "1", tagList,
                String.valueOf(sourceControl), "1", chartList, filterList, "5", ""}, data);
    }

    private static byte[] buildHeadBody(String from, String statistic, String reserved, byte[] data,
                                        int isRegister) {
        Pair pair = ApiClient.getClientInfoPair();
        String infoKey = (String) pair.first;
        String infoValue = (String) pair.second;
        // Head upload body, with is_register sent as its numeric string.
        return ApiClient.encodeMultipart(new String[]{"api_key", "call_id", infoKey, "statistic", "format",
                "session_key", "v", "from", "is_register", "sig"},
                new String[]{apiKey, String.valueOf(System.currentTimeMillis()), infoValue, statistic, "json",
                sessionKey, "1.0", from, String.valueOf(isRegister), ""}, data);
    }

    public static byte[] buildRegisterBody(String qid, String photoTotal, String albumId, byte[] data,
                                           String seqId) {
        Pair pair = ApiClient.getClientInfoPair();
        String infoKey = (String) pair.first;
        String infoValue = (String) pair.second;
        String[] keys = {"qid", "photo_total", "albumId", "seq_id", "api_key", "call_id", infoKey, "session_key",
                "v", "sig"};
        String[] values = {qid, photoTotal, albumId, seqId, apiKey, String.valueOf(System.currentTimeMillis()),
                infoValue, sessionKey, "1.0", ""};
        JsonObject logInfo = new JsonObject();
        // Prepends a log_info field holding an empty JSON object, shifting every other field one
        // place so sig stays last.
        String[] allKeys = new String[keys.length + 1];
        System.arraycopy(keys, 0, allKeys, 1, keys.length);
        allKeys[0] = "log_info";
        String[] allValues = new String[values.length + 1];
        System.arraycopy(values, 0, allValues, 1, values.length);
        allValues[0] = logInfo.toJsonString();
        return ApiClient.encodeMultipart(allKeys, allValues, data);
    }

    /**
     * 生成 multipart 请求体，最后一个参数为签名，由其余参数计算
     */
    private static byte[] encodeMultipart(String[] keys, String[] values, byte[] data) {
        // Returns null if any step throws, and callers store that null as the request data.
        byte[] body = null;
        try {
            // The signature covers every field except the last, so "sig" must come last. Values
            // longer than 50 characters are cut to 50, and a null value is signed as key=null.
            String[] signParams = new String[keys.length - 1];
            for (int i = 0; i < signParams.length; i++) {
                Log.d("HttpProviderWrapper", keys[i] + "=" + ("session_key".equals(keys[i]) ? "***" : values[i]));
                if (values[i] != null && values[i].length() > 50) {
                    signParams[i] = keys[i] + "=" + values[i].substring(0, 50);
                } else {
                    signParams[i] = keys[i] + "=" + values[i];
                }
            }
            // Writes the signature into the caller's values array in place.
            values[values.length - 1] = md5Sign(signParams, signSecret);
            StringBuffer buffer = new StringBuffer();
            // Each field becomes its own form-data part, preceded by the fixed boundary.
            for (int i = 0; i < keys.length; i++) {
                buffer = buffer.append("--").append("FlPm4LpSXsE").append("\r\n")
                        .append("Content-Disposition: form-data; name=\"" + keys[i] + "\"\r\n\r\n").append(values[i])
                        .append("\r\n");
            }
            // The file part is always named data, with a generated .jpg file name and type
            // image/jpg.
            byte[] head = buffer.append("--").append("FlPm4LpSXsE").append("\r\n")
                    .append("Content-Disposition: form-data;name=\"data\";filename=\"" + FileNames.generate()
                    + ".jpg\"\r\n").append("Content-Type: image/jpg\r\n\r\n").toString().getBytes("UTF-8");
            // The closing boundary ends with -- to finish the multipart body.
            byte[] tail = new StringBuilder().append("\r\n--").append("FlPm4LpSXsE").append("--\r\n").toString()
                    .getBytes("UTF-8");
            // head, the raw bytes and tail are joined into the final body. A null data array
            // throws here, which makes the method return null.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(head);
            stream.write(data);
            stream.write(tail);
            body = stream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }
}

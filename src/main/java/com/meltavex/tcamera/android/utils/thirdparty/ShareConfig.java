package com.meltavex.tcamera.android.utils.thirdparty;

/**
 * App keys of the third-party share and login SDKs. The values are placeholders: the real keys are
 * issued to the app by each platform.
 */
public class ShareConfig {

    /** Weibo app key. */
    public static String appKey = "YOUR_WEIBO_APP_KEY";

    /** QQ (Tencent) app id. */
    public static String qqAppId = "YOUR_QQ_APP_ID";

    /** WeChat app id and secret; the secret is used to exchange an authorisation code for a token. */
    public static String wxAppId = "YOUR_WECHAT_APP_ID";
    /**
     * Public and non-final, so any class may replace a value at run time; readers get whatever is
     * current when they read it.
     */
    public static String appSecret = "YOUR_WECHAT_APP_SECRET";
}

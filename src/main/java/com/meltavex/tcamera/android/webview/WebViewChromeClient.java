/*
 * Reflects page loading and titles onto a WebViewActivity. It updates the activity's progress bar,
 * stored progress value and title from WebView callbacks, and it refuses every geolocation
 * request.
 */
package com.meltavex.tcamera.android.webview;

import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebViewChromeClient extends WebChromeClient {

    final WebViewActivity activity;

    public WebViewChromeClient(WebViewActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
                                                   GeolocationPermissions.Callback callback) {

        // The invoke below denies the origin and asks that the refusal not be remembered.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        // 第一个参数是 origin，为提出地理定位请求的 HTML 页面的来源；第二个回调参
        // 数 callback 为一个由 GeolocationPermissions 提供的回调函数，可用于获取 Web
        // 页面调用的地理定位 API 的权限。
        callback.invoke(origin, false, false);
    }

    public void onProgressChanged(WebView view, int progress) {

        super.onProgressChanged(view, progress);

        // From 80 percent on, the activity's pending pageHelper callback is removed, and the bar
        // is hidden only at 100. At 90 the bar keeps whatever visibility it had; below 80 it is
        // shown.
        if (progress >= 80) {

            activity.uiHandler.removeCallbacks(activity.pageHelper);

            if (activity.progressBar != null) {
                if (progress >= 100) {
                    activity.progressBar.setVisibility(View.GONE);
                }
            }
        } else {
            if (activity.progressBar != null) {
                activity.progressBar.setVisibility(View.VISIBLE);
            }

        }
        // Stored on every call, whichever branch ran.
        activity.loadProgress = progress;
        if (activity.progressBar != null) {
            activity.progressBar.setProgress(progress);
        }
    }

    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Empty titles are ignored, so the previous title stays.
        if (!TextUtils.isEmpty(title)) {
            activity.title = title;
            activity.setTitle(activity.title);
        }
    }
}

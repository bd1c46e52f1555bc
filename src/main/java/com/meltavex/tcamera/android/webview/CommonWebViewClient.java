/*
 * Handles page events for a WebView owned by a CommonWebViewActivity and writes load state back
 * into that activity's fields. Each page start blocks network images and records the URL as
 * cacheUrl, and each finish lifts the block and stores the URL in lastUrl. Link clicks go through
 * UrlSchemeHandler first. Any URL it accepts but does not handle is loaded here, with the progress
 * bar shown and the activity's timeout runnable scheduled.
 */
package com.meltavex.tcamera.android.webview;

import android.graphics.Bitmap;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CommonWebViewClient extends WebViewClient {


    private String lastUrl = null;

    final CommonWebViewActivity activity;

    public CommonWebViewClient(CommonWebViewActivity activity){
        super();
        this.activity = activity;
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        Log.v("webTest", "onFormResubmission()");
        // Sends the resend message rather than dontResend, so form data is posted again without
        // asking the user.
        resend.sendToTarget();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.v("webTest", "onPageFinished(), url:" + url);
        lastUrl = url;
        activity.webView.getSettings().setBlockNetworkImage(false);
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.v("webTest", "onPageStarted(), url:" + url);
        // Network images stay blocked from here until onPageFinished clears the block.
        activity.webView.getSettings().setBlockNetworkImage(true);
        activity.cacheUrl = url;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.v("webTest", "onReceivedError(), errorCode:" + errorCode
                + ", description:" + description+ ", failingUrl:" + failingUrl);

        activity.loadErrorPage();

        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.v("Vincent webview", "shouldOverrideUrlLoading(), url:" + url);
        // Stays true on every path, so the WebView never loads a URL on its own from this
        // callback: empty and unsupported URLs are dropped, and only the branch below calls
        // loadUrl.
        boolean b = true;
        if (!TextUtils.isEmpty(url)) {
            if (!UrlSchemeHandler.isSupportedUrl(url)) {
                // 不支持该url
                Log.v("Vincent webview", "don't support this url:" + url);
            } else if (!UrlSchemeHandler.handleUrl(activity.activity, view, url)) {
                // 调用webview去加载
                activity.initUrl = url;
                // A repeat of the last URL is only logged; it is still recorded and loaded below.
                if (url.equals(lastUrl)) {
                    Log.e("webTest", "shouldOverrideUrlLoading() Send to View LoadURl Duplicate:" + url);
                }

                activity.addHistoryUrl(url);

                lastUrl = url;

                // 超时逻辑
                activity.progressBar.setVisibility(View.VISIBLE);
                // Deadline on the uptime clock: a loadTimeout of 30 schedules timeoutRunnable at
                // uptimeMillis() + 30000.
                activity.handler.postAtTime(activity.timeoutRunnable, SystemClock.uptimeMillis() + activity.loadTimeout * 1000);
                    view.loadUrl(url);
                    b = true;
            }
        }
        return b;
    }
}

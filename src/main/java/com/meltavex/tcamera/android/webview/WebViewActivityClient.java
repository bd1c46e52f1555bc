/*
 * Follows each WebView load for the activity. A page start blocks network images and records
 * cacheUrl, a finish unblocks them, and an error shows the activity's network error view. Links
 * that UrlSchemeHandler does not take are loaded here, with the progress bar shown and a timeout
 * posted.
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

/**
 * Keeps WebViewActivity's cacheUrl, initUrl, page history and progress bar in step with WebView
 * navigation; app links go to UrlSchemeHandler.
 */
class WebViewActivityClient extends WebViewClient {

    final WebViewActivity activity;
    private String lastUrl = null;

    WebViewActivityClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        Log.v("webTest", "onFormResubmission()");
        // Resubmits the form data without asking the user.
        resend.sendToTarget();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.v("webTest", "onPageFinished(), url:" + url);
        lastUrl = url;
        // Lifts the image block set in onPageStarted, so network images load only once the page
        // has finished.
        activity.webView.getSettings().setBlockNetworkImage(false);
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.v("webTest", "onPageStarted(), url:" + url);
        activity.webView.getSettings().setBlockNetworkImage(true);
        activity.cacheUrl = url;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.v("webTest", "onReceivedError(), errorCode:" + errorCode
                + ", description:" + description + ", failingUrl:" + failingUrl);
        activity.showNetworkError();
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every path returns true, so the WebView never follows a link by itself; a page loads
        // only through the loadUrl call below.
        boolean ret = true;
        if (TextUtils.isEmpty(url)) {
            // An empty url is swallowed, and nothing is loaded.
            return ret;
        }
        if (!UrlSchemeHandler.isSupportedUrl(url)) {
            Log.v("webTest", "don't support this url:" + url);
            return ret;
        }
        // When handleUrl returns true the link has been dealt with and nothing more happens.
        // Otherwise the url becomes the activity's current page and is loaded in this WebView.
        if (!UrlSchemeHandler.handleUrl(activity.activity, view, url)) {
            activity.initUrl = url;
            activity.recordLastPage(url);
            lastUrl = url;

            activity.progressBar.setVisibility(View.VISIBLE);
            // Runs pageHelper timeoutSeconds after now on the UI handler; for example, 15 seconds
            // gives the current uptime plus 15000 ms.
            activity.uiHandler.postAtTime(activity.pageHelper, SystemClock.uptimeMillis()
                    + activity.timeoutSeconds * 1000);

            view.loadUrl(url);
            ret = true;
        }
        return ret;
    }
}

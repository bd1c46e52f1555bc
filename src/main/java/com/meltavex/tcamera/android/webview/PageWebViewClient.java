/*
 * Drives page loading for a BaseWebViewFragment. It blocks network images while a page loads and
 * unblocks them when the page finishes, records the current URL on the host, shows the host's
 * network error when a load fails, and sends every navigation through UrlSchemeHandler.
 * Navigations the handler does not take are loaded by this class itself. Before loading, it
 * records the URL in the host's history, shows the progress bar and schedules the host's timeout
 * runnable.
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

public class PageWebViewClient extends WebViewClient {
    final BaseWebViewFragment host;
    /**
     * Holds the last URL that finished loading or was passed to loadUrl here; it is used only to
     * log repeated loads.
     */
    private String lastUrl = null;

    public PageWebViewClient(BaseWebViewFragment aHost) {
        host = aHost;
    }

    public void onFormResubmission(WebView view, Message dontResend,
                                   Message resend) {
        Log.v("webTest", "onFormResubmission()");
        // Always resends the form data without asking the user.
        resend.sendToTarget();
    }

    public void onPageFinished(WebView view, String url) {

        Log.v("webTest", "onPageFinished(), url:" + url);
        lastUrl = url;

        // Undoes the block set in onPageStarted, so images load once the page has finished.
        host.webView.getSettings().setBlockNetworkImage(false);
        super.onPageFinished(view, url);
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        Log.v("webTest", "onPageStarted(), url:" + url);
        host.webView.getSettings().setBlockNetworkImage(true);
        host.cacheUrl = url;

    }

    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {

        Log.v("webTest", "onReceivedError(), errorCode:" + errorCode
                + ", description:" + description + ", failingUrl:" + failingUrl);
        host.showNetworkError();

        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returns true on every path, so the WebView never loads a URL by itself. Empty and
        // unsupported URLs are dropped, and the rest are either taken by UrlSchemeHandler or
        // loaded by the view.loadUrl call below.
        boolean ret = true;
        Log.v("Alden webview", "shouldOverrideUrlLoading(), url:" + url);
        if (TextUtils.isEmpty(url)) {
            return ret;
        }
        if (!UrlSchemeHandler.isSupportedUrl(url)) {
            Log.v("Alden webview", "don't support this url:" + url);
            return ret;
        }

        if (!UrlSchemeHandler.handleUrl(host.activity, view, url)) {

            host.initUrl = url;
            // A repeat of the last URL is only logged; it is still loaded.
            if(url.equals(lastUrl)){
                Log.e("webTest", "shouldOverrideUrlLoading() Send to View LoadURl Duplicate:"+url);
            }

            host.addHistoryUrl(url);
            lastUrl = url;

            host.progressBar.setVisibility(View.VISIBLE);
            // loadTimeout is in seconds: a loadTimeout of 15 schedules the runnable 15000 ms of
            // uptime from now.
            host.handler.postAtTime(host.timeoutRunnable, SystemClock
                    .uptimeMillis()
                    + host.loadTimeout * 1000);

            view.loadUrl(url);
            ret = true;
        }

        return ret;
    }
}

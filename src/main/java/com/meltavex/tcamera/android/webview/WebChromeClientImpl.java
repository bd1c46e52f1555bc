/*
 * Feeds WebView loading events back into BaseWebViewFragment. Progress drives the progress bar,
 * the load-timeout callback and the fragment's progress field that reload consults. Page titles go
 * to setTitle, and geolocation requests are refused.
 */
package com.meltavex.tcamera.android.webview;

import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebChromeClientImpl extends WebChromeClient {
    final BaseWebViewFragment fragment;
    
    public WebChromeClientImpl(BaseWebViewFragment frag){
        fragment = frag;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
            GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        // Geolocation is denied for every origin and the refusal is not retained, so each later
        // request is refused again.
        callback.invoke(origin, false, false);
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        super.onProgressChanged(webView, progress);
        // From 80 on, the pending timeoutRunnable is removed from the handler, and the bar hides
        // only at 100. Example: 85 cancels the timeout but leaves the bar showing 85, while 40
        // keeps the bar visible.
        if (progress >= 80) {
            fragment.handler.removeCallbacks(fragment.timeoutRunnable);
            if (fragment.progressBar != null) {
                if (progress >= 100) {
                    fragment.progressBar.setVisibility(View.GONE);
                }
            }
        } else {
            if (fragment.progressBar != null) {
                fragment.progressBar.setVisibility(View.VISIBLE);
            }
        }
        fragment.progress = progress;
        fragment.onLoadChanged();
        if (fragment.progressBar != null) {
            fragment.progressBar.setProgress(progress);
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        // An empty title keeps the previous one.
        if (!TextUtils.isEmpty(title)) {
            fragment.title = title;
            fragment.setTitle(fragment.title);
        }
    }
}

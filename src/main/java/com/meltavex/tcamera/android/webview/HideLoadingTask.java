package com.meltavex.tcamera.android.webview;

import android.view.View;

/**
 * WebViewActivity's load timeout: hides the loading progress bar; it does nothing if there is no
 * bar yet.
 */
class HideLoadingTask implements Runnable {

    final WebViewActivity activity;

    HideLoadingTask(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Only hides the bar; the page load itself goes on.
        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(View.GONE);
        }
    }
}

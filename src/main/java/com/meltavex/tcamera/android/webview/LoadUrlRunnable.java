/*
 * Runs on the UI thread for LoadUrlCallback: loads the fetched url, or shows the offline page when
 * the server returned none.
 */
package com.meltavex.tcamera.android.webview;

import android.text.TextUtils;

class LoadUrlRunnable implements Runnable {
    final LoadUrlCallback callback;
    
    LoadUrlRunnable(LoadUrlCallback c){
        callback=  c;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(callback.fragment.url)) {
            callback.fragment.webView.loadUrl(callback.fragment.url);
        } else {
            callback.fragment.showNetworkError();
        }
    }
}

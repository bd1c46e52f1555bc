package com.meltavex.tcamera.android.webview;

import android.view.View;

class HideProgressRunnable2 implements Runnable {
    final BaseWebViewFragment host;

    HideProgressRunnable2(BaseWebViewFragment aHost) {
        host = aHost;
    }

    @Override
    public void run() {
        if (host.progressBar != null) {
            host.progressBar.setVisibility(View.GONE);
        }

    }

}

/*
 * Hides the host fragment's progress bar when run, and does nothing if that bar is null.
 */
package com.meltavex.tcamera.android.webview;

import android.view.View;

class FragmentHideProgressRunnable implements Runnable {
    final BaseWebViewFragment host;

    FragmentHideProgressRunnable(BaseWebViewFragment aHost) {
        host = aHost;
    }

    @Override
    public void run() {
        if (host.progressBar != null) {
            host.progressBar.setVisibility(View.GONE);
        }

    }

}

/*
 * Sets the activity's progress bar to GONE when run, and does nothing if that bar has not been
 * created yet.
 */
package com.meltavex.tcamera.android.webview;

import android.view.View;

class HideProgressRunnable implements Runnable{

    final CommonWebViewActivity activity;
    HideProgressRunnable(CommonWebViewActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
         if(activity.progressBar != null){
             activity.progressBar.setVisibility(View.GONE);
        }
    }
}

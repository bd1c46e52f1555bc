package com.meltavex.tcamera.android.publisher;

/**
 * Retries the share on the UI thread after a share completes.
 */
class PhotoVideoResultActivity$1
        implements Runnable {
    PhotoVideoResultActivity$1(PhotoVideoResultActivity photovideoresultactivity) {
        activity = photovideoresultactivity;
    }

    public void run() {
        activity.dispatchShare();
    }

    final PhotoVideoResultActivity activity;
}

package com.meltavex.tcamera.android.publisher;

/**
 * Carries one progress value, in ms, to the UI thread.
 */
class PhotoVideoResultActivity$4 implements Runnable {
    PhotoVideoResultActivity$4(PhotoVideoResultActivity photovideoresultactivity, long l) {
        activity = photovideoresultactivity;
        progress = l;
    }

    public void run() {
        activity.updateProgress(progress);
    }

    final long progress;
    final PhotoVideoResultActivity activity;
}

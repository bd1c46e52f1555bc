package com.meltavex.tcamera.android.publisher;

/**
 * Runs on the UI thread when composing ends; it moves on to the format chooser only if the loading
 * view is showing.
 */
class PhotoVideoResultActivity$2
        implements Runnable {
    PhotoVideoResultActivity$2(PhotoVideoResultActivity photovideoresultactivity) {
        activity = photovideoresultactivity;
    }

    public void run() {
        // 0 is View.VISIBLE and 8 is View.GONE.
        if (activity.loadingLayout.getVisibility() == 0) {
            activity.loadingLayout.setVisibility(8);
            activity.shareFormatLayout.setVisibility(0);
        }
    }

    final PhotoVideoResultActivity activity;
}

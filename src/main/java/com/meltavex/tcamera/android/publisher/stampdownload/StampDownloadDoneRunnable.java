/*
 * Runs after a single stamp finishes downloading. It hands the stamp to onStampChosen and switches
 * the dialog's left button to the downloaded label with no click handler; each step is skipped
 * when its target is null.
 */
package com.meltavex.tcamera.android.publisher.stampdownload;

import com.meltavex.ketcamera.android.R;

class StampDownloadDoneRunnable implements Runnable {
    final StampDownloadListener owner;

    StampDownloadDoneRunnable(StampDownloadListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.callback != null) {
            owner.callback.onStampChosen(owner.stamp);
        }
        if (owner.dialog != null) {
            owner.dialog.setLeftButton(R.string.status_downloaded, -1, -1, null);
        }
    }
}

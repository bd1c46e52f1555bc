/*
 * Right-button handler of the stamp dialog: it uses the stamp now if it is downloaded, or
 * downloads it first.
 */
package com.meltavex.tcamera.android.publisher.stampdownload;

import android.view.View;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.publisher.photo.PhotoDialog;
import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;
import com.meltavex.tcamera.android.publisher.photo.stamp.StampSelectListener;

final class StampUseClickListener implements View.OnClickListener {
    final Stamp stamp;
    final PhotoDialog dialog;
    final StampSelectListener callback;

    StampUseClickListener(Stamp stamp, PhotoDialog dialog, StampSelectListener callback) {
        this.stamp = stamp;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // A downloaded stamp closes the dialog and is chosen through a posted StampUseRunnable.
        // Any other status starts a download with both the dialog and the callback, so
        // StampDownloadDoneRunnable chooses the stamp when it arrives. If the file is already
        // present and recorded, nothing happens.
        if (stamp.status == 3) {
            dialog.dismiss();
            TCameraApplication.getHandler().post(new StampUseRunnable(this));
        } else {
            StampManager.downloadStampIfMissing(stamp, dialog, callback);
        }
    }
}

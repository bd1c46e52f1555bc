/*
 * Left-button handler of the stamp dialog. Only a stamp with status 1 is downloaded, with the
 * dialog but no callback, so completion just relabels the button; other statuses do nothing.
 */
package com.meltavex.tcamera.android.publisher.stampdownload;

import android.view.View;

import com.meltavex.tcamera.android.publisher.photo.PhotoDialog;
import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;

final class StampSelectClickListener implements View.OnClickListener {
    final Stamp stamp;
    final PhotoDialog dialog;

    StampSelectClickListener(Stamp stamp, PhotoDialog dialog) {
        this.stamp = stamp;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (stamp.status == 1) {
            StampManager.downloadStampIfMissing(stamp, dialog, null);
        }
    }
}

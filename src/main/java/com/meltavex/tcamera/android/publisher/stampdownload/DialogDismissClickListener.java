/*
 * Click handler that dismisses the given PhotoDialog; StampManager.showStampDialog installs it as
 * the dialog's close listener.
 */
package com.meltavex.tcamera.android.publisher.stampdownload;

import android.view.View;

import com.meltavex.tcamera.android.publisher.photo.PhotoDialog;

final class DialogDismissClickListener implements View.OnClickListener {
    final PhotoDialog dialog;

    DialogDismissClickListener(PhotoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}

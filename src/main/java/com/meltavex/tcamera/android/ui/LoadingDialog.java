package com.meltavex.tcamera.android.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning progress dialog with a short text, shown while a page uploads or loads.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setIndeterminate(true);
        // Back presses do not close it, so the caller has to dismiss it.
        setCancelable(false);
    }

    public void setLoadingText(String text) {
        setMessage(text);
    }
}

package com.meltavex.tcamera.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A dialog without the platform title; ConfirmDialog fills its content.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        // Window features must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}

/*
 * Shows or hides the fragment's upload progress dialog, as UploadDialogReceiver requests, on the
 * thread that created the handler.
 */
package com.meltavex.tcamera.android.webview;

import android.os.Handler;
import android.os.Message;

import com.meltavex.tcamera.android.ui.LoadingDialog;

class UploadHandler extends Handler {
    final BaseWebViewFragment fragment;
    
    UploadHandler(BaseWebViewFragment frag) {
        fragment = frag;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
            switch (msg.arg1) {
                // State 1 shows the dialog with an upload message, creating the dialog first if
                // the fragment has none.
                case 1:
                    if (fragment.loadingDialog == null) {
                        fragment.loadingDialog = new LoadingDialog(fragment.activity);
                    }
                    fragment.loadingDialog.setMessage("上传中...");
                    fragment.loadingDialog.show();
                    break;
                // State 2 cancels and dismisses an existing dialog; any other state is ignored.
                case 2:
                    if (fragment.loadingDialog != null) {
                        fragment.loadingDialog.cancel();
                        fragment.loadingDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}

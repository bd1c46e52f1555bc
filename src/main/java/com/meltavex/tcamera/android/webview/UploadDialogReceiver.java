/*
 * Turns the action.set.upload.dialog broadcast into a message for the fragment's UploadHandler,
 * carrying the upload_dialog_state extra in arg1. A missing extra becomes 0, which the handler
 * ignores.
 */
package com.meltavex.tcamera.android.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

class UploadDialogReceiver extends BroadcastReceiver {
    final BaseWebViewFragment fragment;
    
    UploadDialogReceiver(BaseWebViewFragment frag){
        fragment = frag;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            int state = intent.getIntExtra("upload_dialog_state", 0);
            Message msg = new Message();
            msg.arg1 = state;
            fragment.handler.sendMessage(msg);
        }
    }
}

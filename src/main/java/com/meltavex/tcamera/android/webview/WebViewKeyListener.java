/*
 * Installed by onCreateView on the first WebView. A back-key down event calls the fragment's
 * onBackPressed and returns its result; every other key and the key-up event pass through
 * unhandled.
 */
package com.meltavex.tcamera.android.webview;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

class WebViewKeyListener implements View.OnKeyListener {
    final BaseWebViewFragment fragment;
    
    WebViewKeyListener(BaseWebViewFragment frag){
        fragment = frag;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        Log.i("wlf", "web.setOnKeyListener onKey");
        if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            return fragment.onBackPressed();
        }
        return false;
        
    }
}

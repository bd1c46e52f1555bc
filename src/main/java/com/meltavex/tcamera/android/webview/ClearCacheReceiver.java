/*
 * Clears the fragment's WebView cache and cookies whenever the action.clear.cache broadcast
 * arrives. The fragment registers this receiver in onCreateView and unregisters it in onDestroy.
 */
package com.meltavex.tcamera.android.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltavex.tcamera.android.utils.AppUtils;

class ClearCacheReceiver extends BroadcastReceiver {
    final BaseWebViewFragment fragment;
    
    ClearCacheReceiver(BaseWebViewFragment frag){
        fragment = frag;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.logDebug("mClearCacheReceiver  onReceive");
        fragment.clearWebCache();
    }
}

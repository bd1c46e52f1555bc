package com.meltavex.tcamera.android.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

class RefreshReceiver extends BroadcastReceiver {
    final BaseWebViewFragment fragment;
    
    RefreshReceiver(BaseWebViewFragment frag){
        fragment = frag;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String query = "";
        // Only a non-empty "img_large" value is wrapped as "photoUrl=value". The result passes
        // through buildQuery, which prefixes "?" or "&".
        if (intent != null) {
            query = intent.getStringExtra("img_large");
        }
        if (!TextUtils.isEmpty(query)) {
            query = "photoUrl=" + query;
        }
        fragment.reload(fragment.buildQuery(query));
    }
}

/*
 * Handles the server's url-list reply for a fragment started without a url extra. The first list
 * entry's action becomes the fragment's url. Loading is handed to LoadUrlRunnable on the UI
 * thread, where WebView calls must run.
 */
package com.meltavex.tcamera.android.webview;

import android.app.Activity;

import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.utils.json.JsonArray;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;
import com.meltavex.tcamera.android.utils.AppUtils;

class LoadUrlCallback implements ResultCallback {
    final BaseWebViewFragment fragment;
    
    LoadUrlCallback(BaseWebViewFragment frag){
        fragment = frag;
    }

    @Override
    public void onResult(RequestContext request,
                         JsonValue result) {
        JsonObject jo = (JsonObject) result;
        if (AppUtils.checkResult(request, jo, false)) {
            JsonArray arr = jo.getArray("list");
            JsonObject[] objArr = new JsonObject[arr.size()];
            arr.toArray(objArr);
            // An empty list yields null, which LoadUrlRunnable turns into the offline page.
            String url = objArr.length == 0 ? null : objArr[0].getString("action");
            fragment.url = url;
            Activity activity = fragment.getActivity();
            // url is stored even when the fragment has no activity; nothing is loaded in that
            // case.
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new LoadUrlRunnable(this));
        }
    }
}

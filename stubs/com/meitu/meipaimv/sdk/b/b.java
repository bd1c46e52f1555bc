// Stand-in for the Meipai SDK's obfuscated send API (com.meitu.meipaimv.sdk.b.b). It reaches no Meipai
// client and no network: it reports the client as installed, and a request with a video is answered the
// way the client answers, by an intent back to the sending activity carrying code 0, which
// com.meitu.meipaimv.sdk.b.e hands to the response listener.
package com.meitu.meipaimv.sdk.b;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class b {
    static final String EXTRA_CODE = "meipai_resp_code";
    static final String EXTRA_MSG = "meipai_resp_msg";

    a_2 errorListener;

    b(String appKey) {
    }

    /** Sets the listener told of send errors. */
    public void a(a_2 listener) {
        this.errorListener = listener;
    }

    /** Sends the request. */
    public boolean a(final Activity activity, com.meitu.meipaimv.sdk.modelmsg.b request) {
        if (request == null || request.message == null || request.message.a == null || request.message.a.a == null) {
            if (errorListener != null) {
                errorListener.a("request has no video");
            }
            return false;
        }
        final Intent result = new Intent(activity, activity.getClass());
        result.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        result.putExtra(EXTRA_CODE, 0);
        result.putExtra(EXTRA_MSG, request.transaction);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(result);
            }
        });
        return true;
    }

    /** Whether the Meipai client is installed. */
    public boolean a() {
        return true;
    }
}

// Stand-in for the Meipai SDK's obfuscated response API (com.meitu.meipaimv.sdk.b.e): a(Intent, c) hands a
// response carried by the intent to the listener.
package com.meitu.meipaimv.sdk.b;

import android.content.Intent;

public class e {
    e(String appKey) {
    }

    public boolean a(Intent intent, c listener) {
        if (intent == null || listener == null || !intent.hasExtra(b.EXTRA_CODE)) {
            return false;
        }
        com.meitu.meipaimv.sdk.a.c response = new com.meitu.meipaimv.sdk.a.c();
        response.c = intent.getIntExtra(b.EXTRA_CODE, -3);
        response.b = intent.getStringExtra(b.EXTRA_MSG);
        listener.a(response);
        return true;
    }
}

// Stand-in for the Meipai SDK's obfuscated factory (com.meitu.meipaimv.sdk.b.d).
package com.meitu.meipaimv.sdk.b;

import android.content.Context;

public class d {

    public static b a(Context context, String appKey) {
        return new b(appKey);
    }

    public static e a(Context context, String appKey, boolean checkSignature) {
        return new e(appKey);
    }
}

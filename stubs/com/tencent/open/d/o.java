// Stand-in for the QQ SDK's obfuscated thread helper (com.tencent.open.d.o): a() gives the main-thread Handler.
package com.tencent.open.d;

import android.os.Handler;
import android.os.Looper;

public class o {
    private static Handler handler;

    public static synchronized Handler a() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}

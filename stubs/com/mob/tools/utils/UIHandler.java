// Stand-in for the Mob tools' UI handler (com.mob.tools.utils.UIHandler): hands the message to the callback
// on the main thread.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

    public static boolean sendMessage(Message msg, final Handler.Callback callback) {
        Handler handler = new Handler(Looper.getMainLooper(), callback);
        return handler.sendMessage(msg);
    }
}

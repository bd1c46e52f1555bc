// Stand-in for ShareSDK's platform (cn.sharesdk.framework.Platform). It reaches no client and no network:
// showUser() authorises at once, the way the platform does after the user agrees, filling the account store
// with a user id, token and name, and answers the listener's onComplete on the main thread with the user map.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;

    final String name;
    final PlatformDb db = new PlatformDb();
    PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        db.userId = name.toLowerCase() + "-user-1";
        db.userName = name + " user";
        db.userIcon = "";
        db.token = name.toLowerCase() + "-token-" + System.currentTimeMillis();
        final HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("nickname", db.userName);
        res.put("figureurl_qq_2", db.userIcon);
        final PlatformActionListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onComplete(Platform.this, ACTION_USER_INFOR, res);
                }
            }
        });
    }
}

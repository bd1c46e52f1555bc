package com.meltavex.tcamera.android.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.meltavex.tcamera.android.dao.AccountDao;
import com.meltavex.tcamera.android.message.PushService;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.utils.CrashHandler;
import com.meltavex.tcamera.android.utils.CrashInfoProvider;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.utils.json.JsonObject;

/**
 * The application object. Its instance is published from the constructor, before any other code
 * of the process runs, because static initialisers (ApiClient, PreferenceStore and others) read it.
 */
public class TCameraApplication extends Application {

    private static TCameraApplication instance;

    /**
     * Handler bound to the main looper, shared by all callers that post to the UI thread.
     */
    private static Handler handler;

    public TCameraApplication() {
        super();
        // Until attachBaseContext runs, this object has no base context, so Context calls made on
        // it that early fail.
        instance = this;
    }

    public static TCameraApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls still create only one Handler.
     */
    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Same handler as getHandler.
     */
    public static Handler getMainHandler() {
        return getHandler();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The same object as the one set in the constructor.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Crash logs carry the app version and the signed-in user id.
        CrashHandler.getInstance().init(this, new CrashInfoProvider() {

            @Override
            public String getAppVersion() {
                return AppInfo.getVersionName();
            }

            @Override
            public String getUserId() {
                // Read when a crash is logged, so it gives the uid that restoreLogin or a later
                // login stored in startTime.
                return String.valueOf(DeviceInfo.startTime);
            }
        });
        // The saved server address, the saved login and push polling come back at each start.
        ApiClient.baseUrl = PreferenceStore.getInstance().getIp();
        // Runs after baseUrl is set. The push service starts only after the login is restored.
        restoreLogin();
        startService(new Intent(this, PushService.class));
    }

    /**
     * Sets the login state from the account saved as default and last logged in, as
     * ApiClient.saveAccountInfo does at login.
     */
    private void restoreLogin() {
        // With no matching account, the login fields keep whatever values they already hold.
        JsonObject accounts = new AccountDao().loadAccounts(this);
        for (String key : accounts.keys()) {
            JsonObject account = accounts.getJsonObject(key);
            // isdefault is compared as the string "1" and last_login as the number 1. If several
            // accounts match, the last one in key order wins.
            if ("1".equals(account.getString("isdefault")) && account.getLong("last_login") == 1) {
                ApiClient.sessionKey = account.getString("sessionkey");
                ApiClient.signSecret = account.getString("srt_key");
                // The uid goes into startTime, which getUserId above reads back.
                DeviceInfo.startTime = account.getLong("uid");
                DeviceInfo.lastUrl = account.getString("name");
                DeviceInfo.lastTag = account.getString("head_url");
                DeviceInfo.userId = account.getString("ticket");
                DeviceInfo.sessionId = account.getString("web_ticket");
                DeviceInfo.channelId = account.getString("uniq_key");
            }
        }
    }
}

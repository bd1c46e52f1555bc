package com.meltavex.tcamera.android.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.meltavex.ketcamera.android.R;

/**
 * Version and channel of the installed app, as sent to the server.
 */
public class AppInfo {

    private static String versionName;

    /**
     * The versionName of the package; read once.
     */
    public static String getVersionName() {
        // Reads the package manager, so it needs the application context from TCameraApplication.
        if (versionName == null) {
            Context context = TCameraApplication.getContext();
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // A null versionName leaves the cache empty, so every call reads it again.
                versionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // Not cached, so the next call tries again.
                return "";
            }
        }
        return versionName;
    }

    /**
     * Same value as getVersionName.
     */
    public static String getVersion() {
        return getVersionName();
    }

    /**
     * The distribution channel, from the string resource channel_id.
     */
    public static String getChannelId() {
        // Read from resources on every call, not cached.
        return TCameraApplication.getContext().getString(R.string.channel_id);
    }

    /**
     * Same value as getChannelId.
     */
    public static String getFrom() {
        return getChannelId();
    }
}

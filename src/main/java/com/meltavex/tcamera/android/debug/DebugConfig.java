package com.meltavex.tcamera.android.debug;

import android.content.pm.ApplicationInfo;

import com.meltavex.tcamera.android.base.TCameraApplication;

/**
 * Debug switches: on only in a debuggable build of the app.
 */
public class DebugConfig {

    public static boolean isDebug() {
        // Before the application has set its context, every switch reads false.
        if (TCameraApplication.getContext() == null) {
            return false;
        }
        // FLAG_DEBUGGABLE follows the manifest's debuggable attribute, so a release build reads
        // false here.
        return (TCameraApplication.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebugMode() {
        return isDebug();
    }

    public static boolean isDebugEnabled() {
        return isDebug();
    }

    /**
     * In strict mode misuse, such as loading images off the UI thread, throws at once.
     */
    public static boolean isStrictMode() {
        return isDebug();
    }
}

package com.meltavex.tcamera.dexloader;

import android.app.Activity;
import android.content.Context;

/**
 * Entry of the dynamic code loader. No plug-in ships with the app, so starting loads nothing and
 * Back simply closes the activity.
 */
public class LoaderEntry {

    /**
     * This method is empty because there is no plug-in to load.
     */
    public static void startFromContext(Context context) {
    }

    public static void handleBackPressed(Activity activity) {
        activity.finish();
    }
}

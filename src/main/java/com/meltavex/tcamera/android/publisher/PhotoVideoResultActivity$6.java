package com.meltavex.tcamera.android.publisher;

import android.os.Handler;
import android.util.Log;

/**
 * Body of runLater's thread. It sleeps, then runs the task or posts it to the handler; an
 * interrupt during the sleep is only logged, so the task is skipped.
 */
class PhotoVideoResultActivity$6 implements Runnable {
    PhotoVideoResultActivity$6(PhotoVideoResultActivity photovideoresultactivity, long l, Handler handler, Runnable runnable) {
        activity = photovideoresultactivity;
        delayMillis = l;
        this.handler = handler;
        task = runnable;
    }

    public void run() {
        try {
            Thread.sleep(delayMillis);
            if (handler == null) {
                if (task != null) {
                    Runnable runnable = task;
                    runnable.run();
                }
            } else if (task != null) {
                Handler handler1 = handler;
                Runnable runnable1 = task;
                handler1.post(runnable1);
            }
        } catch (Exception exception) {
            Log.e("PhotoVideoResultActivity", "runLater error", exception);
        }
    }

    final long delayMillis;
    final Handler handler;
    final PhotoVideoResultActivity activity;
    final Runnable task;
}

package com.meltavex.tcamera.android.publisher.camera;

import android.os.Handler;
import android.util.Log;

/**
 * Sleeps delayMillis on the current thread, then runs task directly, or posts it to handler when
 * one is given.
 */
class CameraActivity$17 implements Runnable {
    final CameraActivity activity;
    final long delayMillis;
    final Handler handler;
    final Runnable task;

    CameraActivity$17(CameraActivity activity, long delayMillis, Handler handler, Runnable task) {
        this.activity = activity;
        this.delayMillis = delayMillis;
        this.handler = handler;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(this.delayMillis);
            if (this.handler == null) {
                // With no handler, task runs on this sleeping thread, not on the UI thread.
                if (this.task != null) {
                    this.task.run();
                }
            } else if (this.task != null) {
                this.handler.post(this.task);
            }
        } catch (Exception e) {
            Log.e("CameraActivity", "runLater error", e);
        }

    }
}

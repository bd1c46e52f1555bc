package com.meltavex.tcamera.android.publisher.camera;

/**
 * Another entry point for the same animation-end check.
 */
class CameraActivity$22 implements Runnable {
    final CameraActivity activity;

    CameraActivity$22(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.checkAnimationEnd();
    }
}

package com.meltavex.tcamera.android.publisher.camera;

/**
 * Re-checks whether the animation has ended.
 */
class CameraActivity$21 implements Runnable {
    final CameraActivity activity;

    CameraActivity$21(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.checkAnimationEnd();
    }
}

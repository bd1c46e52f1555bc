package com.meltavex.tcamera.android.publisher.camera;

/**
 * Delayed autofocus trigger posted by the camera listener.
 */
class CameraActivity$18$1 implements Runnable {
    final CameraActivity$18 outer;

    CameraActivity$18$1(CameraActivity$18 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.activity.cameraManager.triggerAutoFocus();
    }
}

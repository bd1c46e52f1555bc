package com.meltavex.tcamera.android.publisher.camera;

/**
 * Hides the video time layout; 8 is View.GONE.
 */
class CameraActivity$5$1$1 implements Runnable {
    final CameraActivity$5$1 outer;

    CameraActivity$5$1$1(CameraActivity$5$1 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.outer.activity.videoTimeLayout.setVisibility(8);
    }
}

/*
 * Runnable that finishes camera setup: it enables the capture button, marks the activity
 * initialized, re-lays out the preview, then starts the preview.
 */
package com.meltavex.tcamera.android.publisher.camera;

class CameraActivity$23 implements Runnable {
    /**
     * The activity whose fields run() changes; it is set once in the constructor.
     */
    final CameraActivity activity;

    CameraActivity$23(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.takePictureButton.setEnabled(true);
        this.activity.inited = true;
        this.activity.preview.requestLayout();
        this.activity.cameraManager.startPreview();
    }
}

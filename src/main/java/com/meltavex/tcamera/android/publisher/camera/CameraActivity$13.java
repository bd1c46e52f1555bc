package com.meltavex.tcamera.android.publisher.camera;

import com.meltavex.tcamera.android.gallery.ImageCompressor;

/**
 * Picks the output paths and saves the photo. It is posted as a Runnable with the save option
 * captured.
 */
class CameraActivity$13 implements Runnable {
    final CameraActivity activity;
    final boolean saveOption;

    CameraActivity$13(CameraActivity activity, boolean saveOption) {
        this.activity = activity;
        this.saveOption = saveOption;
    }

    @Override
    public void run() {
        // When a caller supplied outputUri, its path is used and photoPath is left unchanged.
        if (this.activity.outputUri != null) {
            this.activity.audioPath = this.activity.outputUri.getPath();
        } else {
            this.activity.audioPath = this.activity.cameraManager.createImagePath();
            this.activity.photoPath = ImageCompressor.getImagePath(System.currentTimeMillis());
        }

        // previewOffset is passed through so the saved image matches the preview.
        this.activity.cameraManager.savePhoto(this.activity.audioPath, this.activity.photoPath, this.activity.previewOffset, this.saveOption);
    }
}

package com.meltavex.tcamera.android.publisher.camera;

import android.os.MessageQueue;

import com.meltavex.tcamera.android.publisher.photo.PhotoUploadService;

/**
 * Idle handler that starts the photo upload service once the main thread's message queue is idle.
 */
class CameraActivity$1 implements MessageQueue.IdleHandler {
    final CameraActivity activity;

    CameraActivity$1(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean queueIdle() {
        PhotoUploadService.start(this.activity);
        // Returning false removes this handler after one run, so the service is started only once.
        return false;
    }
}

package com.meltavex.tcamera.android.publisher.camera;

import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;

/**
 * Applies the captured sticker when run.
 */
class CameraActivity$3 implements Runnable {
    final CameraActivity activity;
    final DystickerChirdInfo info;

    CameraActivity$3(CameraActivity activity, DystickerChirdInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void run() {
        this.activity.applySticker(this.info);
    }
}

package com.meltavex.tcamera.android.publisher.camera;

import android.view.ViewTreeObserver;

/**
 * Layout listener whose filter-guide condition currently has an empty body, so it does nothing.
 */
class CameraActivity$12 implements ViewTreeObserver.OnGlobalLayoutListener {
    final CameraActivity activity;

    CameraActivity$12(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        if (this.activity.showFilterGuide && this.activity.cameraManager.isFilterEnabled()) {
        }

    }
}

package com.meltavex.tcamera.android.publisher.camera;

import android.hardware.Camera;
import android.util.Log;
import android.view.View;

/**
 * Autofocus result callback. The focus indicator is hidden whether focusing succeeded or failed.
 */
class CameraActivity$19 implements Camera.AutoFocusCallback {
    final CameraActivity activity;

    CameraActivity$19(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            Log.d("CameraActivity", "AutoFocusCallback Success");
        } else {
            Log.d("CameraActivity", "AutoFocusCallback Failed");
        }

        this.activity.focusLayout.setVisibility(View.GONE);
    }
}

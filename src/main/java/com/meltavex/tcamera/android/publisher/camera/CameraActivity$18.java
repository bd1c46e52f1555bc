package com.meltavex.tcamera.android.publisher.camera;

import android.hardware.Camera;
import android.os.Build;
import android.view.View;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.util.ArrayList;

/**
 * Camera lifecycle callbacks. autoFocusTriggered limits the device-specific autofocus kick to once
 * per listener.
 */
class CameraActivity$18 implements CameraListener {
    final CameraActivity activity;
    boolean autoFocusTriggered = false;

    CameraActivity$18(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraStop() {
        AppUtils.logDebug("onPictureTaken()!!");
        // Set before the branch, so both the confirm path and the background save see that a
        // capture happened.
        this.activity.finishing = true;
        if (this.activity.showConfirm) {
            this.activity.backButton.setVisibility(View.GONE);
            this.activity.gridCover.setVisibility(View.INVISIBLE);
            this.activity.settingsLayout.setVisibility(View.GONE);
            this.activity.takePictureLayout.setVisibility(View.GONE);
        } else {
            this.activity.runOnBackground(this.activity.needPhotoEffect);
        }

    }

    @Override
    public void onCameraReady() {
        if (this.activity.gridModeIndex != 0) {
            this.activity.gridCover.setVisibility(View.INVISIBLE);
        }

        this.activity.backButton.setVisibility(View.VISIBLE);
        // It is set VISIBLE and then GONE at once, so the net state is GONE.
        this.activity.settingsLayout.setVisibility(View.VISIBLE);
        this.activity.settingsLayout.setVisibility(View.GONE);
        this.activity.takePictureLayout.setVisibility(View.VISIBLE);
        this.activity.takePictureButton.setEnabled(true);
        // The front camera always uses flash mode index 0 and hides focus, but the user's
        // flashModeIndex is kept for the back camera.
        if (this.activity.facingValues[this.activity.facingModeIndex] == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            this.activity.cameraManager.setFlashMode(this.activity.flashModes[0]);
            this.activity.flashButton.setImageResource(this.activity.flashIcons[0]);
            this.activity.focusLayout.setVisibility(View.GONE);
        } else if (this.activity.facingValues[this.activity.facingModeIndex] == Camera.CameraInfo.CAMERA_FACING_BACK) {
            this.activity.cameraManager.setFlashMode(this.activity.flashModes[this.activity.flashModeIndex]);
            this.activity.flashButton.setImageResource(this.activity.flashIcons[this.activity.flashModeIndex]);
            // On this one model, with flash on or auto, autofocus is triggered once, 1 s after the
            // camera is ready.
            if (Build.MODEL.equals("SM-G9006V") && !this.autoFocusTriggered && ("on".equals(this.activity.flashModes[this.activity.flashModeIndex]) || "auto".equals(this.activity.flashModes[this.activity.flashModeIndex]))) {
                this.autoFocusTriggered = true;
                TCameraApplication.getMainHandler().postDelayed(new CameraActivity$18$1(this), 1000L);
            }
        }

    }

    @Override
    public void onCameraResult(boolean success, ArrayList photoInfos) {
        if (success && photoInfos != null) {
            this.activity.photoInfoList = photoInfos;
            // Without photo effects the result opens the editor directly. With effects, it waits
            // until needGoNext is set and clears it after use.
            if (!this.activity.needPhotoEffect) {
                this.activity.goToPhotoEdit();
            } else {
                AppUtils.logDebug("onSaveDone  needGoNext = " + this.activity.needGoNext);
                if (this.activity.needGoNext) {
                    this.activity.goToPhotoEdit();
                    this.activity.needGoNext = false;
                }
            }
        } else {
            // A failed or empty result only refreshes the sticker state.
            this.activity.notifyStampUpdate();
        }

    }
}

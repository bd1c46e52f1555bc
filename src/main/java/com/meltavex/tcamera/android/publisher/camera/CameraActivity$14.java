package com.meltavex.tcamera.android.publisher.camera;

import android.hardware.Camera;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gestures over the preview: a horizontal fling switches filters and a tap focuses the back
 * camera.
 */
class CameraActivity$14 implements GestureDetector.OnGestureListener {
    final CameraActivity activity;

    CameraActivity$14(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true from onDown is what lets later fling and tap events arrive.
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        this.activity.setTakePictureLayoutVisibility(View.VISIBLE);
        this.activity.resetOverlayViews();
        if (!this.activity.cameraManager.isFilterEnabled()) {
            return false;
        } else if (Math.abs(e2.getY() - e1.getY()) > Math.abs(e2.getX() - e1.getX())) {
            return false;
        } else {
            // A horizontal travel of 20 px or less in either direction is consumed but switches
            // nothing. For example, dx = 15 returns true without a switch.
            if (e2.getX() - e1.getX() > 20.0F) {
                this.activity.switchFilter(true);
            } else if (e2.getX() - e1.getX() < -20.0F) {
                this.activity.switchFilter(false);
            }

            return true;
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        this.activity.setTakePictureLayoutVisibility(View.VISIBLE);
        this.activity.resetOverlayViews();
        // Tap-to-focus works only on the back camera, and only while no focus indicator is already
        // showing.
        if (this.activity.facingValues[this.activity.facingModeIndex] == Camera.CameraInfo.CAMERA_FACING_BACK && this.activity.focusLayout.getVisibility() != View.VISIBLE) {
            this.activity.cameraManager.focusAt(e);
            this.activity.cameraManager.triggerAutoFocus();
            this.activity.showFocusAt(e);
            return true;
        } else {
            return false;
        }
    }
}

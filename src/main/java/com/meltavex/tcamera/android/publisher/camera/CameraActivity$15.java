package com.meltavex.tcamera.android.publisher.camera;

import android.animation.Animator;
import android.view.View;

/**
 * When the filter-name animation ends, the name label is hidden.
 */
class CameraActivity$15 implements Animator.AnimatorListener {
    final CameraActivity activity;

    CameraActivity$15(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Cancelling nameAnimator makes sure it stops before the text is hidden.
        this.activity.nameAnimator.cancel();
        this.activity.filterNameText.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}

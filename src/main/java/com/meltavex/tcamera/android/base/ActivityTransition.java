package com.meltavex.tcamera.android.base;

import android.app.Activity;

import com.meltavex.ketcamera.android.R;

/**
 * Applies the window animation of a TransitionStyle to an activity that has just started another
 * one (forward) or has just finished (backward).
 */
public class ActivityTransition {

    /**
     * Returns {enterAnim, exitAnim} for overridePendingTransition; {0, 0} means no animation.
     */
    public static int[] getAnimations(boolean forward, TransitionStyle style) {
        // A null style falls back to RENREN_DEFAULT, not NO_ANIM.
        if (style == null) {
            style = TransitionStyle.RENREN_DEFAULT;
        }
        switch (style) {
            case PUBLISHER_SHOW:
                if (forward) {
                    return new int[]{R.anim.core_slide_in_bottom, R.anim.core_hold};
                }
                // When closing, the revealed activity holds still while the closing one slides out
                // to the bottom.
                return new int[]{R.anim.core_hold, R.anim.core_slide_out_bottom};
            case RENREN_DEFAULT:
                if (forward) {
                    return new int[]{R.anim.core_slide_in_right, R.anim.core_slide_out_left};
                }
                return new int[]{R.anim.core_slide_in_left, R.anim.core_slide_out_right};
            // This is the RENREN_DEFAULT pair with directions swapped: forward uses its backward
            // animations, and backward uses its forward ones.
            case RENREN_DEFAULT_BACK:
                if (forward) {
                    return new int[]{R.anim.core_slide_in_left, R.anim.core_slide_out_right};
                }
                return new int[]{R.anim.core_slide_in_right, R.anim.core_slide_out_left};
            case NO_ANIM:
            // Also covers any constant added later without its own case.
            default:
                return new int[]{0, 0};
        }
    }

    public static void applyTransition(Activity activity, boolean forward, TransitionStyle style) {
        // A null activity does nothing.
        if (activity == null) {
            return;
        }
        int[] anims = getAnimations(forward, style);
        // Takes effect only when called right after startActivity or finish.
        activity.overridePendingTransition(anims[0], anims[1]);
    }

    public static void apply(Activity activity, boolean forward, TransitionStyle style) {
        applyTransition(activity, forward, style);
    }

    /**
     * Starts nothing: the caller starts the activity first, then calls this.
     */
    public static void startActivityWithTransition(Activity activity, boolean forward, TransitionStyle style) {
        applyTransition(activity, forward, style);
    }

    /**
     * Same as apply and startActivityWithTransition; all three only set the animation.
     */
    public static void startWithTransition(Activity activity, boolean forward, TransitionStyle style) {
        applyTransition(activity, forward, style);
    }
}

/*
 * Pairs a running animator with the list position it was started for, so HListAnimationAdapter can
 * tell when a recycled view is still animating.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.animation.Animator;

class PendingAnimation {

    final HListAnimationAdapter owner;

    public int position;

    public Animator animator;

    public PendingAnimation(HListAnimationAdapter hListAnimationAdapter, 
    		int position,
                            Animator animator) {
        this.owner = hListAnimationAdapter;
    	this.position = position;
        this.animator = animator;
    }
}

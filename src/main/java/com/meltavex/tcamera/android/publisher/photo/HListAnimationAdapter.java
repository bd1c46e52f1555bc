/*
 * Wraps another adapter for a horizontal list and plays a one-time slide-in and fade-in on the
 * first few items. Before delegating view creation, getView checks whether a recycled view, found
 * by its hash code, already animates for this position, and ends any animation left over from
 * another position. New positions past the last animated one are hidden, then animated with delays
 * staggered from a shared start time. All other queries go straight to the inner adapter.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;

import com.meltavex.tcamera.android.publisher.view.HListView;

public class HListAnimationAdapter extends BaseAdapter {
    /**
     * Wall-clock time of the first animation; it is -1 until then, and every delay is measured
     * from it.
     */
    private long animationStartTime = -1;

    private int startPosition = 0;

    /**
     * Highest position animated so far; -1 means none, and positions at or below it never animate
     * again.
     */
    private int lastAnimatedPosition = -1;

    private HListView listView;

    private BaseAdapter innerAdapter;

    /**
     * Maps view.hashCode() to the PendingAnimation started on that view, so a recycled view can be
     * matched to its animation.
     */
    private SparseArray pendingAnimations;


    private boolean animateEnabled = true;

    /**
     * Only positions 0 to 3 can animate; later items appear without animation.
     */
    private int maxAnimatePosition = 4;

    public HListAnimationAdapter(final HListView listView,
            BaseAdapter baseAdapter) {
        super();
        this.listView = listView;
        this.innerAdapter = baseAdapter;
        this.pendingAnimations = new SparseArray();

    }

    /**
     * Gives each new animation a start delay of 150 ms plus 100 ms per item already animated,
     * counted from animationStartTime, so items enter one after another; the result is never
     * negative.
     */
    @SuppressLint("" + "NewApi")
    private long calculateAnimationDelay2(boolean biggerDelay) {
        long delay = 100;
        int numberOfItems = this.listView.getLastVisiblePosition()
                - this.listView.getFirstVisiblePosition() + 1;

        // Example: for position 0, lastAnimatedPosition is -1, so the count is 0 and the delay is
        // about 150 ms; for position 1 it is 250 ms minus the time elapsed since the start.
        // biggerDelay takes off 300 ms, but animateIfNeeded always passes false.
        if (numberOfItems >= this.lastAnimatedPosition) {
            int numberOfAnimatedItems = this.lastAnimatedPosition - this.startPosition + 1;

            delay = (this.animationStartTime + 150)
                    + (100L * numberOfAnimatedItems)
                    - System.currentTimeMillis()
                        - (biggerDelay && (this.lastAnimatedPosition > 0) ? 300 : 0);
        }
        Log.v("PhotoEditHListAnimationAdapter",
                "calculateAnimationDelay(), delay:"
                        + delay);

        return Math.max(0, delay);

    }

    private void animateIfNeeded(int position, View view,
            final ViewGroup parent) {
        if (position > this.lastAnimatedPosition
                && this.animateEnabled) {
            if (position < this.maxAnimatePosition) {
                this.animateView2(position, parent, view, false);
                this.lastAnimatedPosition = position;
            }

        }
    }

    private void animateView2(final int position, ViewGroup viewGroup,
            View view, boolean biggerDelay) {

        Log.v("PhotoEditHListAnimationAdapter",
                "animateView(), position:"
                        + position + ", isHeader:" + biggerDelay);

        if (this.animationStartTime == -1) {
            this.animationStartTime = System.currentTimeMillis();
        }

        // Sets alpha to 0 at once, so the item stays invisible during the start delay instead of
        // showing before it slides in.
        hideView(view);

        Animator[] startAnims = new Animator[0];
        Animator[] endAnims = new Animator[] { this.createTranslateAnimator(viewGroup, view) };
        
        // Slides the item from one parent width to the right back to 0 while fading it from 0 to
        // 1, both over 300 ms with deceleration.
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(view, "alpha", 0, 1);

        AnimatorSet mCurrentAnime = new AnimatorSet();
        mCurrentAnime.playTogether(this.mergeAnimators(startAnims,
                endAnims, animAlpha));
        mCurrentAnime.setStartDelay(this.calculateAnimationDelay2(biggerDelay));
        mCurrentAnime.setDuration(300);
        mCurrentAnime.setInterpolator(new DecelerateInterpolator());
        mCurrentAnime.start();

        // Keyed by the view's hash code, so cancelExistingAnimation2 finds it when the list hands
        // this view back as convertView.
        this.pendingAnimations.put(view.hashCode(), new PendingAnimation(
                this, position, mCurrentAnime));
    }

    /**
     * Restores full opacity with a zero-length animation after an interrupted animation.
     */
    private void showView(final View view) {

        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(view, "alpha", 1);

        AnimatorSet mCurrentAnime = new AnimatorSet();
        mCurrentAnime.play(animAlpha);
        mCurrentAnime.setDuration(0);
        mCurrentAnime.start();
    }

    /**
     * Returns true only when the recycled view is already animating for this same position, so
     * getView starts no second animation. An animation for a different position is ended, which
     * jumps it to its final values; the view is then made opaque and its entry removed.
     */
    private boolean cancelExistingAnimation2(
            int position, View view) {

        Log.v("PhotoEditHListAnimationAdapter",
                "cancelExistingAnimation(), position:"
                        + position);

        boolean result = false;

        int key = view.hashCode();

        PendingAnimation pendingAnimation = (PendingAnimation) this.pendingAnimations
                .get(key);

        if (pendingAnimation != null) {
            if (pendingAnimation.position != position) {
                Log.v("PhotoEditHListAnimationAdapter",
                        "cancelExistingAnimation(), position:"
                                + position + ", view is running animation for position:"
                                + pendingAnimation.position + ", end it.");

                pendingAnimation.animator.end();
                showView(view);
                this.pendingAnimations.remove(key);
            } else {
                Log.v("PhotoEditHListAnimationAdapter",
                        "cancelExistingAnimation(), position:"
                                + position + " is already running animation.");

                result = true;
            }
        }
        return result;
    }

    /**
     * Builds one array of length animators1 + animators2 + 1, with animators2 first, then
     * animators1, and the single animator last.
     */
    private Animator[] mergeAnimators(Animator[] animators1,
            Animator[] animators2, Animator animator) {
        Animator[] animators = new Animator[animators1.length
                + animators2.length + 1];
        int j = 0;
        for (int i = 0; i < animators2.length; i++) {
            animators[j] = animators2[i];
            j++;
        }
        for (int i = 0; i < animators1.length; i++) {
            animators[j] = animators1[i];
            j++;
        }
        animators[animators.length - 1] = animator;
        return animators;
    }

    private void hideView(final View view) {
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(view, "alpha", 0);
        
        AnimatorSet mCurrentAnime = new AnimatorSet();
        mCurrentAnime.play(animAlpha);
        mCurrentAnime.setDuration(0);
        mCurrentAnime.start();
    }

    /**
     * Overridable entry animation; the default moves the item in from one parent width to the
     * right.
     */
    protected Animator createTranslateAnimator(ViewGroup viewGroup, View item) {
        return ObjectAnimator.ofFloat(item, "translationX",
                viewGroup.getWidth(), 0);
    }

    @Override
    public View getView(
            int position, View convertView, final ViewGroup parent) {
        Log.v("PhotoEditHListAnimationAdapter", "getView(), position:" + position);

        // listView is only set in the constructor, so this fires when the adapter was built with a
        // null list.
        if (this.listView == null) {
            throw new IllegalStateException(
                    "Call setListView() on this AnimationAdapter before setAdapter()!");
        }

       // Only a recycled view can hold a running animation; a fresh view always goes on to
       // animateIfNeeded.
       boolean noAnimation = convertView != null?
                this.cancelExistingAnimation2(position,convertView):false ;

        View itemView = this.innerAdapter.getView(position, convertView,
                parent);

        if (!noAnimation) {
                this.animateIfNeeded(position, itemView, parent);
        }

        return itemView;
    }

    @Override
    public int getViewTypeCount() {
        return this.innerAdapter.getViewTypeCount();
    }

    @Override
    public Object getItem(int position) {
        return this.innerAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return this.innerAdapter.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return this.innerAdapter.getItemViewType(position);
    }

    @Override
    public int getCount() {
        return innerAdapter.getCount();
    }
}

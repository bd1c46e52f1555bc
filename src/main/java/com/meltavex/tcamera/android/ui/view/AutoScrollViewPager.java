/*
 * Pages through a ViewPager's adapter on a timer. startAutoScroll sets a flag and posts a runnable
 * on the main looper; the runnable moves one page, or jumps back to the first without animation,
 * and posts itself again every interval until stopAutoScroll clears the flag and removes it.
 */
package com.meltavex.tcamera.android.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that moves to the next page every interval milliseconds while auto scroll runs,
 * wrapping from the last page to the first.
 */
public class AutoScrollViewPager extends ViewPager {

    private long interval = 3000;
    private boolean autoScrolling;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable scrollRunnable = new Runnable() {

        @Override
        public void run() {
            // Stops a run that was already queued when the flag was cleared.
            if (!autoScrolling) {
                return;
            }
            PagerAdapter adapter = getAdapter();
            // With no adapter or fewer than two pages nothing moves, but the timer keeps going, so
            // pages added later start scrolling.
            if (adapter != null && adapter.getCount() > 1) {
                int next = getCurrentItem() + 1;
                // Example: with 4 pages, from page 3 next is 4, so the pager jumps to 0.
                if (next >= adapter.getCount()) {
                    setCurrentItem(0, false);
                } else {
                    setCurrentItem(next, true);
                }
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A new interval applies from the next post.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        autoScrolling = true;
        // Removing first keeps repeated calls from queueing several runnables that would page
        // faster than the interval.
        handler.removeCallbacks(scrollRunnable);
        handler.postDelayed(scrollRunnable, interval);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacks(scrollRunnable);
    }
}

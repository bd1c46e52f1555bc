package com.meltavex.tcamera.android.publisher.view;

/**
 * Told when an AbsHListView scrolls, and when its scroll state changes.
 */
public interface HListScrollListener {

    /** The list is not scrolling. */
    int SCROLL_STATE_IDLE = 0;
    /** The list scrolls under the finger. */
    int SCROLL_STATE_TOUCH_SCROLL = 1;
    /** The list goes on scrolling after the finger left it. */
    int SCROLL_STATE_FLING = 2;

    /**
     * Called with one of the SCROLL_STATE_ values each time the state changes.
     */
    void onScrollStateChanged(AbsHListView view, int scrollState);

    void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}

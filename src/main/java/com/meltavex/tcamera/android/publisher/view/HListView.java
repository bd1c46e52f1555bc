package com.meltavex.tcamera.android.publisher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A list whose items stand side by side and scroll horizontally (the filter, sticker and tab
 * strips). Items are laid out left to right from the first visible position, each as high as the
 * list and as wide as it measures.
 */
public class HListView extends AbsHListView {

    /**
     * Default duration in ms for smoothScrollToPositionFromLeft.
     */
    private static final int SMOOTH_SCROLL_DURATION = 300;

    /** Position and left offset asked for by setSelectionFromLeft, applied at the next layout. */
    private int pendingPosition = INVALID_POSITION;
    /**
     * Read only while pendingPosition is set.
     */
    private int pendingOffset;

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelection(int position) {
        setSelectionFromLeft(position, 0);
    }

    /**
     * Shows the item at position first, x pixels from the list's left edge (as far as the ends of
     * the list allow).
     */
    public void setSelectionFromLeft(int position, int x) {
        // Ignored with no adapter or a negative position. A position past the end is clamped to
        // the last item at layout.
        if (adapter == null || position < 0) {
            return;
        }
        pendingPosition = position;
        pendingOffset = x;
        // Nothing moves until layoutChildren consumes the pending values.
        requestLayout();
    }

    /**
     * Scrolls smoothly until the item at position stands offset pixels from the left edge; an item
     * that is not on screen is jumped to.
     */
    public void smoothScrollToPositionFromLeft(int position, int offset) {
        smoothScrollToPositionFromLeft(position, offset, SMOOTH_SCROLL_DURATION);
    }

    /**
     * The same, over duration ms.
     */
    public void smoothScrollToPositionFromLeft(int position, int offset, int duration) {
        if (adapter == null || position < 0 || position >= itemCount) {
            return;
        }
        // Child slot of position; e.g. firstPosition 3 and position 5 give child 2.
        int index = position - firstPosition;
        if (index >= 0 && index < getChildCount()) {
            // e.g. item left 250, padding 10 and offset 40 give a distance of 200.
            int distance = getChildAt(index).getLeft() - getPaddingLeft() - offset;
            smoothScrollBy(distance, duration, false);
        } else {
            // Items off screen are not animated to; the list jumps at the next layout.
            setSelectionFromLeft(position, offset);
        }
    }

    @Override
    void layoutChildren() {
        int startLeft = getPaddingLeft();
        // By default the row starts where the old first child stood, so a relayout keeps the
        // scroll offset. A pending selection overrides it.
        if (pendingPosition != INVALID_POSITION) {
            firstPosition = pendingPosition;
            startLeft = getPaddingLeft() + pendingOffset;
            // Cleared so that later layouts keep the scrolled place instead of jumping back.
            pendingPosition = INVALID_POSITION;
        } else if (getChildCount() > 0) {
            startLeft = getChildAt(0).getLeft();
        }
        // Every child is recycled before refilling, which is why the old left edge was read first.
        recycleAllChildren();

        if (adapter == null || itemCount == 0) {
            firstPosition = 0;
            invalidate();
            return;
        }
        // Clamps a pending or stale first position into range; e.g. 12 with 10 items becomes 9.
        if (firstPosition >= itemCount) {
            firstPosition = itemCount - 1;
        }
        if (firstPosition < 0) {
            firstPosition = 0;
        }

        fillRight(firstPosition, startLeft);
        // startLeft is the fallback because fillRight adds nothing when startLeft is already past
        // the right edge.
        fillLeft(firstPosition - 1, getChildCount() > 0 ? getChildAt(0).getLeft() : startLeft);
        // Runs after both fills so it can shift and top up the whole row.
        correctEdges();
        invalidate();
    }

    /**
     * Keeps the items against the ends: no gap before the first item, nor after the last one
     * while earlier items are out of sight.
     */
    private void correctEdges() {
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        int start = getPaddingLeft();
        int end = getWidth() - getPaddingRight();
        int lastRight = getChildAt(childCount - 1).getRight();
        // True when the last adapter item is among the children.
        if (firstPosition + childCount >= itemCount && lastRight < end) {
            // The last item is in and leaves a gap on the right: move right as far as the first
            // item allows.
            int firstLeft = getChildAt(0).getLeft();
            int delta = end - lastRight;
            if (firstPosition == 0) {
                // At position 0 the row moves only until the first item touches the start; e.g. a
                // gap of 50 with the first item 20 px left of start shifts by 20.
                delta = Math.min(delta, Math.max(0, start - firstLeft));
            }
            offsetChildren(delta);
            // The shift may open room on the left for earlier items.
            fillLeft(firstPosition - 1, getChildAt(0).getLeft());
        }
        int firstLeft = getChildAt(0).getLeft();
        // Pulls position 0 back to the start, then fills the room this opens on the right.
        if (firstPosition == 0 && firstLeft > start) {
            offsetChildren(start - firstLeft);
            fillRight(firstPosition + getChildCount(), getChildAt(getChildCount() - 1).getRight());
        }
    }

    private void offsetChildren(int delta) {
        if (delta == 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(delta);
        }
    }

    @Override
    void fillGap(boolean toRight) {
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        if (toRight) {
            fillRight(firstPosition + childCount, getChildAt(childCount - 1).getRight());
        } else {
            fillLeft(firstPosition - 1, getChildAt(0).getLeft());
        }
    }

    /**
     * Adds items from position onwards, the first at left, until the right edge is passed.
     */
    private void fillRight(int position, int left) {
        int end = getWidth() - getPaddingRight();
        // A child that crosses end is still added, so the last child may be partly out of sight.
        while (left < end && position < itemCount) {
            View child = makeAndAddView(position, left, true);
            left = child.getRight();
            position++;
        }
    }

    /**
     * Adds items from position backwards, the first ending at right, until the left edge is
     * passed.
     */
    private void fillLeft(int position, int right) {
        int start = getPaddingLeft();
        while (right > start && position >= 0) {
            View child = makeAndAddView(position, right, false);
            right = child.getLeft();
            // firstPosition tracks every item added on the left.
            firstPosition = position;
            position--;
        }
    }

    /**
     * Gets, measures and places the item at position: from x rightwards, or ending at x when
     * added on the left.
     */
    private View makeAndAddView(int position, int x, boolean addOnRight) {
        View child = obtainView(position);
        measureChild(child);
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        int left = addOnRight ? x : x - width;
        int top = getPaddingTop();
        // Index -1 appends and 0 prepends, so the child order matches the adapter order. True
        // keeps the add from requesting another layout while one is running.
        addViewInLayout(child, addOnRight ? -1 : 0, child.getLayoutParams(), true);
        child.layout(left, top, left + width, top + height);
        return child;
    }
}

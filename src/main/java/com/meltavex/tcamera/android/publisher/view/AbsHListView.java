/*
 * Horizontal adapter list. setAdapter resets the positions and the per-type scrap lists. onLayout
 * asks the subclass's layoutChildren and fillGap to place views made through obtainView. Finger
 * drags and FlingRunnable both shift the children through trackMotionScroll, which recycles views
 * that leave an edge and refills the gap. touchMode is the state every handler reads and moves:
 * REST, DOWN (finger down, maybe a tap), SCROLL (dragging) and FLING (animating). A child's
 * adapter position is firstPosition plus its child index.
 */
package com.meltavex.tcamera.android.publisher.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * Base of the horizontal list: keeps the adapter, recycles item views, scrolls the items with the
 * finger, flings and smooth-scrolls them, reports scrolling to an HListScrollListener, and turns
 * taps and long presses into item clicks. The subclass lays the items out.
 */
public abstract class AbsHListView extends AdapterListView<ListAdapter> {

    ListAdapter adapter;
    /**
     * Kept so the next setAdapter can unregister it from the old adapter.
     */
    private DataSetObserver dataSetObserver;

    /** Views taken off the list, kept per view type for the adapter to reuse. */
    private ArrayList<View>[] scrapViews;

    private HListScrollListener onScrollListener;
    /**
     * Starts idle, so reportScrollStateChange only passes on real changes of state.
     */
    private int lastScrollState = HListScrollListener.SCROLL_STATE_IDLE;

    private Drawable selector;
    /**
     * Zero means no hint; obtainView applies a nonzero value to each view it hands out.
     */
    private int cacheColorHint;

    private static final int TOUCH_MODE_REST = 0;
    private static final int TOUCH_MODE_DOWN = 1;
    private static final int TOUCH_MODE_SCROLL = 2;
    private static final int TOUCH_MODE_FLING = 3;
    /**
     * DOWN becomes SCROLL once movement passes touchSlop, SCROLL becomes FLING on a fast release,
     * and FLING returns to REST when FlingRunnable stops.
     */
    private int touchMode = TOUCH_MODE_REST;

    /**
     * Pixel thresholds from ViewConfiguration, already scaled for screen density.
     */
    private final int touchSlop;
    private final int minimumVelocity;
    private final int maximumVelocity;
    private VelocityTracker velocityTracker;
    /**
     * downX is where the gesture began, for the slop test. lastX is the x last applied to the
     * items, so each move scrolls by the difference.
     */
    private float downX;
    private float lastX;
    /**
     * Adapter position under the finger at ACTION_DOWN, used for the tap click and the long press.
     */
    private int motionPosition = INVALID_POSITION;
    private View pressedChild;
    /**
     * Set when the long-click listener consumed the press, so the following ACTION_UP does not
     * also click.
     */
    private boolean longPressed;
    /**
     * Created once on first need and reposted for each press.
     */
    private Runnable pendingLongPress;

    private final FlingRunnable flingRunnable = new FlingRunnable();

    public AbsHListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsHListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // ViewGroups skip their own drawing by default; this turns it back on.
        setWillNotDraw(false);
        // Being clickable makes a disabled list still consume touches in onTouchEvent.
        setClickable(true);
        setFocusableInTouchMode(true);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    // ----------------------------------------------------------------- adapter

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null && dataSetObserver != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        // Old views are dropped, not recycled, because their view types belong to the old adapter.
        removeAllViewsInLayout();
        adapter = newAdapter;
        firstPosition = 0;
        itemCount = 0;
        scrapViews = null;
        if (adapter != null) {
            itemCount = adapter.getCount();
            // At least one scrap list exists even if the adapter reports zero view types.
            int typeCount = Math.max(1, adapter.getViewTypeCount());
            scrapViews = new ArrayList[typeCount];
            for (int i = 0; i < typeCount; i++) {
                scrapViews[i] = new ArrayList<View>();
            }
            // Both callbacks only refresh itemCount and relayout; firstPosition is left as it is.
            dataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    itemCount = adapter.getCount();
                    requestLayout();
                    invalidate();
                }

                @Override
                public void onInvalidated() {
                    itemCount = adapter.getCount();
                    requestLayout();
                    invalidate();
                }
            };
            adapter.registerDataSetObserver(dataSetObserver);
        }
        requestLayout();
        invalidate();
    }

    /**
     * Gets the view for position from the adapter, handing it a recycled view of the same type.
     */
    View obtainView(int position) {
        int type = adapter.getItemViewType(position);
        View scrap = null;
        // A type outside 0..length-1 gets no recycled view. For example, with two types, type 2 or
        // a negative type always makes the adapter build a new view.
        if (scrapViews != null && type >= 0 && type < scrapViews.length && !scrapViews[type].isEmpty()) {
            // Takes the last scrap, so the removal shifts no elements.
            scrap = scrapViews[type].remove(scrapViews[type].size() - 1);
        }
        View child = adapter.getView(position, scrap, this);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        ItemLayoutParams itemParams;
        // Parameters are normalised to ItemLayoutParams, so addScrapView can later read viewType
        // back from the view.
        if (lp == null) {
            itemParams = (ItemLayoutParams) generateDefaultLayoutParams();
        } else if (!(lp instanceof ItemLayoutParams)) {
            itemParams = new ItemLayoutParams(lp);
        } else {
            itemParams = (ItemLayoutParams) lp;
        }
        // Records the type, so addScrapView returns the view to the matching scrap list.
        itemParams.viewType = type;
        child.setLayoutParams(itemParams);
        if (cacheColorHint != 0) {
            child.setDrawingCacheBackgroundColor(cacheColorHint);
        }
        return child;
    }

    /**
     * Keeps a view taken off the list for reuse.
     */
    void addScrapView(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // A view whose params are not ItemLayoutParams, or any view while no adapter is set, is
        // simply not kept.
        if (scrapViews == null || !(lp instanceof ItemLayoutParams)) {
            return;
        }
        int type = ((ItemLayoutParams) lp).viewType;
        if (type >= 0 && type < scrapViews.length) {
            // Clears the pressed state, so a reused view never shows up pressed.
            child.setPressed(false);
            scrapViews[type].add(child);
        }
    }

    /**
     * Takes every child off the list into the recycler.
     */
    void recycleAllChildren() {
        // Walks from the end, so removing a child does not shift the indices still to be visited.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            addScrapView(child);
            removeViewInLayout(child);
        }
    }

    // ------------------------------------------------------------------ layout

    /**
     * Lays the items out again from firstPosition.
     */
    abstract void layoutChildren();

    /**
     * Adds items after the last child (toRight) or before the first one until the list is full.
     */
    abstract void fillGap(boolean toRight);

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The given bounds are ignored. Each layout rebuilds from firstPosition and then reports
        // the visible range to the scroll listener.
        layoutChildren();
        invokeOnItemScrollListener();
    }

    /**
     * Measures a child to the list's height less padding, and to its own width.
     */
    void measureChild(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // Clamped at zero, so padding larger than the view cannot make a negative measure spec.
        int contentHeight = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
        int contentWidth = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
        // With zero extra padding, a fixed height is exact, MATCH_PARENT gets exactly the content
        // height, and WRAP_CONTENT gets at most the content height.
        int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY), 0,
                lp.height);
        int widthSpec;
        // A width of 0 or WRAP_CONTENT falls through to UNSPECIFIED, so the child picks its own
        // width.
        if (lp.width > 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        } else if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            widthSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
        } else {
            widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int childWidth = 0;
        int childHeight = 0;
        // The item is measured only when some dimension depends on content: width UNSPECIFIED or
        // height not EXACTLY.
        if (adapter != null && itemCount > 0
                && (widthMode == MeasureSpec.UNSPECIFIED || heightMode != MeasureSpec.EXACTLY)) {
            // The first item sizes a list that wraps its content.
            View child = obtainView(0);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Only positive fixed sizes are honoured here; MATCH_PARENT and WRAP_CONTENT are both
            // measured unconstrained.
            int heightSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, heightSpec);
            childWidth = child.getMeasuredWidth();
            childHeight = child.getMeasuredHeight();
            // The measured view goes to the recycler, so the first layout can reuse it instead of
            // inflating again.
            addScrapView(child);
        }
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            widthSize = getPaddingLeft() + getPaddingRight() + childWidth;
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            int wanted = getPaddingTop() + getPaddingBottom() + childHeight;
            // Worked example: padding 8 and 8 with an item 100 tall gives wanted 116. AT_MOST 80
            // yields 80, and UNSPECIFIED yields 116.
            heightSize = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, heightSize) : wanted;
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // MATCH_PARENT height combines with measureChild to give each item the list's content
        // height.
        return new ItemLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ItemLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new ItemLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // ViewGroup's addViewInLayout converts any other params through generateLayoutParams when
        // this returns false.
        return p instanceof ItemLayoutParams;
    }

    // ------------------------------------------------------------- appearance

    public void setSelector(int resId) {
        setSelector(getResources().getDrawable(resId));
    }

    /**
     * The drawable shown behind the item under the finger.
     */
    public void setSelector(Drawable drawable) {
        if (selector != null) {
            // Detaches the old drawable, so it no longer invalidates this view.
            selector.setCallback(null);
        }
        selector = drawable;
        if (selector != null) {
            // With this callback set and verifyDrawable accepting it, the selector's own state
            // changes redraw the list.
            selector.setCallback(this);
        }
        invalidate();
    }

    /**
     * The solid background the items are drawn on, used for their drawing caches; 0 for none.
     */
    public void setCacheColorHint(int color) {
        cacheColorHint = color;
        // Existing children are updated at once, including to 0; obtainView covers views made
        // later.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setDrawingCacheBackgroundColor(color);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == selector || super.verifyDrawable(who);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // pressedChild may have been recycled by scrolling, so the selector is drawn only while
        // the view is still a child.
        if (selector != null && pressedChild != null && pressedChild.getParent() == this) {
            selector.setBounds(pressedChild.getLeft(), pressedChild.getTop(), pressedChild.getRight(),
                    pressedChild.getBottom());
            // The state is forced to pressed and enabled on every draw, whatever the child's own
            // state.
            selector.setState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled });
            selector.draw(canvas);
        }
        // The selector is drawn before the children, so it sits behind the pressed item.
        super.dispatchDraw(canvas);
    }

    // -------------------------------------------------------------- scrolling

    public void setOnScrollListener(HListScrollListener listener) {
        onScrollListener = listener;
        // Called at once, so a new listener learns the current visible range without waiting for a
        // scroll.
        invokeOnItemScrollListener();
    }

    void invokeOnItemScrollListener() {
        if (onScrollListener != null) {
            onScrollListener.onScroll(this, firstPosition, getChildCount(), itemCount);
        }
    }

    void reportScrollStateChange(int newState) {
        if (newState != lastScrollState) {
            lastScrollState = newState;
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(this, newState);
            }
        }
    }

    /**
     * Moves the items by deltaX (positive to the right, showing earlier items), as far as the ends
     * of the list allow; items that leave the list are recycled and the gap is filled. Returns true
     * when an end stopped the move.
     */
    boolean trackMotionScroll(int deltaX) {
        final int childCount = getChildCount();
        if (childCount == 0 || deltaX == 0) {
            // An empty list reports true, as if at an edge, which makes FlingRunnable stop; a zero
            // delta with children reports false.
            return childCount == 0;
        }
        final int start = getPaddingLeft();
        final int end = getWidth() - getPaddingRight();
        final int firstLeft = getChildAt(0).getLeft();
        final int lastRight = getChildAt(childCount - 1).getRight();

        int delta = deltaX;
        // At the start of the list, a rightward move may only bring the first child's left edge
        // back to the padding. Example: start 10, firstLeft 0, deltaX 25 gives delta = min(25, 10)
        // = 10, and the method returns true.
        if (delta > 0 && firstPosition == 0) {
            delta = Math.max(0, Math.min(delta, start - firstLeft));
        } else if (delta < 0 && firstPosition + childCount >= itemCount) {
            delta = Math.min(0, Math.max(delta, end - lastRight));
        }
        if (delta == 0) {
            return true;
        }

        for (int i = 0; i < childCount; i++) {
            getChildAt(i).offsetLeftAndRight(delta);
        }

        if (delta < 0) {
            // Items that left on the left go to the recycler.
            int removed = 0;
            // At least one child is kept. A child goes only once its right edge is strictly left
            // of start.
            while (getChildCount() > 1 && getChildAt(0).getRight() < start) {
                View child = getChildAt(0);
                addScrapView(child);
                removeViewInLayout(child);
                removed++;
            }
            // Advancing firstPosition by the number removed keeps "firstPosition plus index" equal
            // to each child's adapter position.
            firstPosition += removed;
            fillGap(true);
        } else {
            // Removing trailing children leaves firstPosition unchanged, since child 0 stays.
            while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() > end) {
                View child = getChildAt(getChildCount() - 1);
                addScrapView(child);
                removeViewInLayout(child);
            }
            fillGap(false);
        }
        // A pressed view that scrolled off and was recycled is forgotten, so the selector is not
        // drawn on a reused view.
        if (pressedChild != null && pressedChild.getParent() != this) {
            pressedChild = null;
        }
        invokeOnItemScrollListener();
        invalidate();
        // True only when an end clamped the move, which FlingRunnable treats as reaching an edge.
        return delta != deltaX;
    }

    /**
     * Scrolls the items by distance pixels over duration ms; a positive distance moves them left,
     * bringing later items in. With linear the speed stays even.
     */
    public void smoothScrollBy(int distance, int duration, boolean linear) {
        // startScroll runs with direction -1, so a positive distance turns into negative deltas,
        // which move the items left.
        flingRunnable.startScroll(distance, duration, linear);
    }

    // ------------------------------------------------------------------ touch

    /**
     * The adapter position of the item at x, or INVALID_POSITION.
     */
    public int pointToPosition(int x, int y) {
        // Only the horizontal span of each visible child is tested.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && x >= child.getLeft() && x < child.getRight()) {
                return firstPosition + i;
            }
        }
        return INVALID_POSITION;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // A touch during a fling stops it and intercepts at once, so children never see that
            // press.
            if (touchMode == TOUCH_MODE_FLING) {
                // A touch stops a fling and takes the list.
                flingRunnable.stop();
                touchMode = TOUCH_MODE_SCROLL;
                downX = lastX = ev.getX();
                startVelocityTracking(ev);
                return true;
            }
            // Returns false, so a child still receives the down and can react to a tap.
            downX = lastX = ev.getX();
            touchMode = TOUCH_MODE_DOWN;
            startVelocityTracking(ev);
            return false;
        case MotionEvent.ACTION_MOVE:
            // Once horizontal movement passes the slop, the list takes the rest of the gesture
            // from its children.
            if (touchMode == TOUCH_MODE_DOWN && Math.abs(ev.getX() - downX) > touchSlop) {
                startScrolling(ev.getX());
                return true;
            }
            return touchMode == TOUCH_MODE_SCROLL;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (touchMode == TOUCH_MODE_DOWN) {
                touchMode = TOUCH_MODE_REST;
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A disabled list does nothing but still consumes the event if it is clickable.
        if (!isEnabled()) {
            return isClickable() || isLongClickable();
        }
        float x = ev.getX();
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // A down during a fling or drag stops the motion and continues as a drag, with no
            // press or click.
            if (touchMode == TOUCH_MODE_FLING || touchMode == TOUCH_MODE_SCROLL) {
                flingRunnable.stop();
                touchMode = TOUCH_MODE_SCROLL;
                downX = lastX = x;
                startVelocityTracking(ev);
                return true;
            }
            downX = lastX = x;
            touchMode = TOUCH_MODE_DOWN;
            startVelocityTracking(ev);
            motionPosition = pointToPosition((int) x, (int) ev.getY());
            longPressed = false;
            if (motionPosition != INVALID_POSITION) {
                // pointToPosition only returns positions of current children, so this index is in
                // range.
                pressedChild = getChildAt(motionPosition - firstPosition);
                pressedChild.setPressed(true);
                invalidate();
                scheduleLongPress();
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            if (velocityTracker != null) {
                velocityTracker.addMovement(ev);
            }
            if (touchMode == TOUCH_MODE_DOWN && Math.abs(x - downX) > touchSlop) {
                startScrolling(x);
            }
            if (touchMode == TOUCH_MODE_SCROLL) {
                // The int cast truncates, and lastX moves only when a whole pixel was applied, so
                // fractions build up. Example: lastX 100, x 100.6 gives 0 and lastX stays; x 101.2
                // then gives 1.
                int delta = (int) (x - lastX);
                if (delta != 0) {
                    trackMotionScroll(delta);
                    lastX = x;
                }
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (velocityTracker != null) {
                velocityTracker.addMovement(ev);
            }
            if (touchMode == TOUCH_MODE_SCROLL) {
                // Units of 1000 give pixels per second, capped at maximumVelocity.
                velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                int velocity = (int) velocityTracker.getXVelocity();
                // A positive velocity, with the finger moving right, flings the items right toward
                // earlier positions.
                if (Math.abs(velocity) > minimumVelocity) {
                    flingRunnable.fling(velocity);
                } else {
                    touchMode = TOUCH_MODE_REST;
                    reportScrollStateChange(HListScrollListener.SCROLL_STATE_IDLE);
                }
            } else if (touchMode == TOUCH_MODE_DOWN) {
                touchMode = TOUCH_MODE_REST;
                cancelLongPress();
                // A tap clicks only when no long press consumed it and the position is still in
                // range and enabled.
                if (!longPressed && motionPosition != INVALID_POSITION && adapter != null
                        && motionPosition < itemCount && adapter.isEnabled(motionPosition)) {
                    // The child is looked up again, since layout may have changed since the down.
                    View child = getChildAt(motionPosition - firstPosition);
                    if (child != null) {
                        performItemClick(child, motionPosition, adapter.getItemId(motionPosition));
                    }
                }
            }
            // Every release clears the press and recycles the tracker, whatever the mode was.
            clearPressed();
            stopVelocityTracking();
            return true;
        case MotionEvent.ACTION_CANCEL:
            if (touchMode == TOUCH_MODE_SCROLL) {
                reportScrollStateChange(HListScrollListener.SCROLL_STATE_IDLE);
            }
            touchMode = TOUCH_MODE_REST;
            cancelLongPress();
            clearPressed();
            stopVelocityTracking();
            return true;
        }
        return true;
    }

    private void startScrolling(float x) {
        touchMode = TOUCH_MODE_SCROLL;
        lastX = x;
        cancelLongPress();
        clearPressed();
        if (getParent() != null) {
            // Asks the ancestors not to intercept the rest of the gesture once horizontal
            // scrolling began.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        reportScrollStateChange(HListScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    }

    private void startVelocityTracking(MotionEvent ev) {
        // One tracker is reused across the events of a gesture until up or cancel recycles it.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }

    private void stopVelocityTracking() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void clearPressed() {
        if (pressedChild != null) {
            pressedChild.setPressed(false);
            pressedChild = null;
            invalidate();
        }
    }

    private void scheduleLongPress() {
        // With no long-click listener nothing is posted, so every tap ends as a click.
        if (onItemLongClickListener == null) {
            return;
        }
        if (pendingLongPress == null) {
            pendingLongPress = new Runnable() {
                @Override
                public void run() {
                    // Conditions are checked again when the timer fires; a drag in the meantime
                    // has left DOWN mode.
                    if (touchMode == TOUCH_MODE_DOWN && motionPosition != INVALID_POSITION && adapter != null
                            && motionPosition < itemCount) {
                        View child = getChildAt(motionPosition - firstPosition);
                        if (child != null && onItemLongClickListener.onItemLongClick(AbsHListView.this, child,
                                motionPosition, adapter.getItemId(motionPosition))) {
                            // Only a listener that returns true ends the press; otherwise the
                            // later release still clicks.
                            longPressed = true;
                            touchMode = TOUCH_MODE_REST;
                            clearPressed();
                        }
                    }
                }
            };
        }
        postDelayed(pendingLongPress, ViewConfiguration.getLongPressTimeout());
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        if (pendingLongPress != null) {
            removeCallbacks(pendingLongPress);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops queued animation frames, so no scroll runs after the view leaves the window.
        flingRunnable.stop();
        cancelLongPress();
    }

    /**
     * Runs flings and smooth scrolls, a frame at a time.
     */
    private class FlingRunnable implements Runnable {
        private OverScroller scroller;
        /**
         * The scroller's position at the previous frame; each frame moves the items by the
         * difference.
         */
        private int lastFlingX;
        /** Flings move the items with the scroller; smooth scrolls move them against it. */
        private int direction;

        void fling(int velocity) {
            scroller = new OverScroller(getContext());
            lastFlingX = 0;
            direction = 1;
            // Starts at 0 with unbounded limits, so only the list ends, through trackMotionScroll,
            // halt the fling before it decays.
            scroller.fling(0, 0, velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
            touchMode = TOUCH_MODE_FLING;
            reportScrollStateChange(HListScrollListener.SCROLL_STATE_FLING);
            // Removing the callback before posting keeps at most one copy of this runnable queued.
            removeCallbacks(this);
            postOnAnimation(this);
        }

        void startScroll(int distance, int duration, boolean linear) {
            // A null interpolator leaves OverScroller's default easing.
            Interpolator interpolator = linear ? new LinearInterpolator() : null;
            scroller = new OverScroller(getContext(), interpolator);
            lastFlingX = 0;
            direction = -1;
            scroller.startScroll(0, 0, distance, 0, duration);
            touchMode = TOUCH_MODE_FLING;
            reportScrollStateChange(HListScrollListener.SCROLL_STATE_FLING);
            removeCallbacks(this);
            postOnAnimation(this);
        }

        void stop() {
            removeCallbacks(this);
            if (scroller != null) {
                scroller.forceFinished(true);
            }
            // Idle is reported only if the runnable still owned the list; a touch that already
            // took over keeps its mode.
            if (touchMode == TOUCH_MODE_FLING) {
                touchMode = TOUCH_MODE_REST;
                reportScrollStateChange(HListScrollListener.SCROLL_STATE_IDLE);
            }
        }

        @Override
        public void run() {
            // A frame does nothing once a touch has changed the mode away from FLING.
            if (touchMode != TOUCH_MODE_FLING || scroller == null) {
                return;
            }
            boolean more = scroller.computeScrollOffset();
            int x = scroller.getCurrX();
            // Example: a fling whose currX goes from 30 to 45 gives +15 and moves the items right.
            // A smooth scroll from 0 to 20 gives -20 and moves them left.
            int delta = (x - lastFlingX) * direction;
            lastFlingX = x;
            boolean atEdge = delta != 0 && trackMotionScroll(delta);
            // Frames continue while the scroller runs, no edge was hit, and children exist; any
            // other case ends in stop().
            if (more && !atEdge && getChildCount() > 0) {
                postOnAnimation(this);
            } else {
                stop();
            }
        }
    }
}

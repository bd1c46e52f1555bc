package com.meltavex.tcamera.android.publisher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Adapter;

/**
 * A view group whose children come from an Adapter, with the item click and long-click
 * listeners; the base of the horizontal lists.
 */
public abstract class AdapterListView<T extends Adapter> extends ViewGroup {

    /**
     * Position value meaning "no item"; -1 lies below every adapter position.
     */
    public static final int INVALID_POSITION = -1;
    /**
     * Row id meaning "no row"; returned for a negative position or when there is no adapter.
     */
    public static final long INVALID_ROW_ID = Long.MIN_VALUE;

    /** Adapter position of the first child. */
    int firstPosition = 0;

    /** Number of items in the adapter, as of the last data change. */
    int itemCount;

    OnItemClickListener onItemClickListener;
    OnItemLongClickListener onItemLongClickListener;

    public AdapterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Calls the item click listener, if there is one, with a click sound; returns whether one was
     * called.
     */
    public boolean performItemClick(View view, int position, long id) {
        // The sound and the accessibility event go out only when a listener takes the click. With
        // no listener nothing happens and false is returned.
        if (onItemClickListener != null) {
            playSoundEffect(SoundEffectConstants.CLICK);
            if (view != null) {
                // view may be null; then only the listener is told.
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            }
            onItemClickListener.onItemClick(this, view, position, id);
            return true;
        }
        return false;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        // Long presses reach the view only when it is long-clickable, so setting a listener turns
        // that on. Passing null leaves it on.
        if (!isLongClickable()) {
            setLongClickable(true);
        }
        onItemLongClickListener = listener;
    }

    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    public int getLastVisiblePosition() {
        // With no children this is firstPosition - 1; e.g. 4 + 0 - 1 = 3.
        return firstPosition + getChildCount() - 1;
    }

    public long getItemIdAtPosition(int position) {
        T adapter = getAdapter();
        return (adapter == null || position < 0) ? INVALID_ROW_ID : adapter.getItemId(position);
    }
}

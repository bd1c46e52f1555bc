package com.meltavex.tcamera.android.publisher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Layout parameters of the items of an HListView; they also record the item's view type, so a
 * recycled view goes back to the right pool.
 */
public class ItemLayoutParams extends ViewGroup.LayoutParams {

    /** The adapter's view type of the item that uses these parameters. */
    int viewType;

    public ItemLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemLayoutParams(int width, int height) {
        super(width, height);
    }

    /**
     * Copies width and height from another parameters object; viewType starts at 0 here as in the
     * other constructors.
     */
    public ItemLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }
}

package com.meltavex.tcamera.android.discover;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the discover screen's tabs (and of the stamp manager's pages); declared in their
 * layouts by this name.
 */
public class DiscoverViewPager extends ViewPager {

    /**
     * A view declared in a layout is built through this two-argument constructor.
     */
    public DiscoverViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

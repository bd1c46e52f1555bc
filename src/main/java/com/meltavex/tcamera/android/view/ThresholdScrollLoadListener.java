/*
 * Scroll listener whose load-more trigger fires once the visible end is within a given number of
 * items of the list's end.
 */
package com.meltavex.tcamera.android.view;

import android.widget.BaseAdapter;

/**
 * 
 * 滚动到距底部 threshold 项以内时就加载新项
 */
public class ThresholdScrollLoadListener extends ScrollLoadListener {
	private int threshold = 5;

	public ThresholdScrollLoadListener(BaseAdapter adapter,
			RenrenPullToRefreshListView pullListView, int threshold) {
		super(adapter, pullListView);
		this.threshold = threshold;
		// Copying the value into preloadCount is what makes the base onScroll use it.
		this.preloadCount = this.threshold;
	}
}

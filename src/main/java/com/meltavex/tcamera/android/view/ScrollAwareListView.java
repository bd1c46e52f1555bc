package com.meltavex.tcamera.android.view;

import android.widget.AbsListView;

/**
 * A list that wants every scroll event of the RecyclingScrollListener set on it.
 */
public interface ScrollAwareListView {

	/**
	 * Has the parameters of AbsListView.OnScrollListener.onScroll.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

}

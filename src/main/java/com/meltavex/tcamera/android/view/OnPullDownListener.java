package com.meltavex.tcamera.android.view;

/**
 * Callbacks of a RenrenPullToRefreshListView: a pull-down refresh, a load of more items at the
 * end, and the start of a pull-down.
 */
public interface OnPullDownListener {

	/**
	 * The pull-down spinner stays until onPullDownRefreshComplete is called.
	 */
	public void onRefresh();

	/**
	 * Must end with finishLoadMore, or no further auto load-more can start.
	 */
	public void onLoadMore();

	/**
	 * Called when a pull-down is released into a refresh, before onRefresh.
	 */
	public default void onPullStateChanged(boolean isPull) {
	}

}

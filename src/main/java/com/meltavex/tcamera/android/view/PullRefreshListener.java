/*
 * Callback with two no-argument hooks, one for refresh and one for loading more items.
 */
package com.meltavex.tcamera.android.view;

public interface PullRefreshListener {

	public void onRefresh();

	public void onLoadMore();

}

package com.meltavex.tcamera.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * A pull-to-refresh list that reports to one OnPullDownListener: a pull-down refreshes, and more
 * items are loaded either by pulling up from the end or, with auto load-more on, by loadMore()
 * when the scroll nears the end (see ScrollLoadListener).
 */
public class RenrenPullToRefreshListView extends PullToRefreshListView {

	private OnPullDownListener pullDownListener;

	/**
	 * Refresh starts on and load-more off; init's updateMode therefore begins in PULL_FROM_START.
	 */
	private boolean refreshEnabled = true;
	private boolean loadMoreEnabled = false;
	private boolean autoLoadMore = false;
	private boolean loadingMore = false;

	public RenrenPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		updateMode();
		setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (pullDownListener != null) {
					pullDownListener.onPullStateChanged(true);
					pullDownListener.onRefresh();
				} else {
					// With no listener the refresh ends at once, so the header doesn't stay
					// spinning.
					onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Set before the callback so loadMore() won't start a second load while this one
				// runs.
				loadingMore = true;
				if (pullDownListener != null) {
					pullDownListener.onLoadMore();
				} else {
					finishLoadMore();
				}
			}
		});
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		this.pullDownListener = listener;
	}

	/**
	 * Turns the pull-down refresh on or off.
	 */
	public void setRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
		updateMode();
	}

	/**
	 * Turns loading more on; with auto load-more the list asks for more by itself as the scroll
	 * nears the end, otherwise the user pulls up from the end.
	 */
	public void setAutoLoadMore(boolean auto) {
		autoLoadMore = auto;
		// Any call turns loading more on, even with false; only disableLoadMore turns it off.
		loadMoreEnabled = true;
		updateMode();
	}

	/**
	 * Stops loading more, for instance once the last page is in.
	 */
	public void disableLoadMore() {
		loadMoreEnabled = false;
		// Cleared here too, so loading can start again if it is turned back on during a load.
		loadingMore = false;
		updateMode();
	}

	/**
	 * Asks the listener for more items, once at a time, when auto load-more is on.
	 */
	public void loadMore() {
		// One load at a time: loadingMore stays set until finishLoadMore or disableLoadMore.
		if (loadMoreEnabled && autoLoadMore && !loadingMore && pullDownListener != null) {
			loadingMore = true;
			pullDownListener.onLoadMore();
		}
	}

	/**
	 * Ends a load of more items, so the next one may start.
	 */
	public void finishLoadMore() {
		loadingMore = false;
		// Only a pull-up leaves the view refreshing; an auto load doesn't, so refreshing is ended
		// only if it is on.
		if (isRefreshing()) {
			onRefreshComplete();
		}
	}

	/**
	 * Ends a pull-down refresh.
	 */
	public void onPullDownRefreshComplete() {
		onRefreshComplete();
	}

	private void updateMode() {
		// Auto load-more is driven by loadMore() from scrolling, so it never enables pulling from
		// the end.
		boolean pullUp = loadMoreEnabled && !autoLoadMore;
		if (refreshEnabled && pullUp) {
			setMode(Mode.BOTH);
		} else if (refreshEnabled) {
			setMode(Mode.PULL_FROM_START);
		} else if (pullUp) {
			setMode(Mode.PULL_FROM_END);
		} else {
			setMode(Mode.DISABLED);
		}
	}
}

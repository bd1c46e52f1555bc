/*
 * Watches a list's scrolling to do two jobs. When the visible end reaches the last item, or comes
 * within preloadCount items of it, it asks the pull list view to load more. While the user drags
 * or flings, it turns the image loader's global enabled flag off. When scrolling goes idle, it
 * turns the flag back on and posts an adapter refresh to the main thread. lastVisibleItem and
 * totalItemCount remember the previous onScroll call so each trigger point fires once.
 */
package com.meltavex.tcamera.android.view;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.meltavex.tcamera.android.img.ImageLoader;

/**
 * 
 * 滚动到接近底部时触发加载更多，滚动停止时刷新列表
 */
public class ScrollLoadListener implements View.OnTouchListener,
		AbsListView.OnScrollListener {
	Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Zero means only reaching the very last item triggers loading; subclasses raise it to load
	 * earlier.
	 */
	protected int preloadCount = 0;
	/**
	 * Both start at -1 so the preload clause cannot fire before the first scroll callback has
	 * recorded real values.
	 */
	int lastVisibleItem = -1;
	int totalItemCount = -1;
	BaseAdapter adapter;
	private RenrenPullToRefreshListView pullListView;

	public ScrollLoadListener(BaseAdapter adapter, RenrenPullToRefreshListView pullListView) {
		this.adapter = adapter;
		this.pullListView = pullListView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view instanceof ListView) {
			int currentVisible = visibleItemCount + firstVisibleItem;

			// Example with preloadCount 5 and a stored total of 20: the last visible end was 14
			// (14+5 < 20) and is now 15 (15+5 >= 20), so it fires. At 16 the stored 15+5 is no
			// longer below 20, so it does not fire again.
			if ((currentVisible == totalItemCount && currentVisible != lastVisibleItem)
					|| (currentVisible + preloadCount >= totalItemCount && lastVisibleItem
							+ preloadCount < this.totalItemCount)) {
				Log.i("wlf", "加载更多多了");

				if (pullListView != null) {
					pullListView.loadMore();
				}

			}
			this.lastVisibleItem = currentVisible;
			this.totalItemCount = totalItemCount;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE: {
			// Fling已经停止，但用户的手可能仍然在屏幕上
			ImageLoader.enabled = true;

			// Posting to the main-looper handler keeps notifyDataSetChanged on the UI thread and
			// after the current scroll callback returns.
			handler.post(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
			break;
		}
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
			// 用户的手仍在屏幕上
			ImageLoader.enabled = false;

			break;
		}
		case OnScrollListener.SCROLL_STATE_FLING: {
			// 用户的手指离开屏幕，并且屏幕还在滚动
			ImageLoader.enabled = false;
			break;
		}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves every touch for the list to handle normally.
		return false;
	}

}

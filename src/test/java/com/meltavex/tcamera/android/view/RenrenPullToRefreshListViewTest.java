/*
 * Drives ThresholdScrollLoadListener by calling onScroll directly with the first-visible,
 * visible-count and total-count values, and counts the onLoadMore calls made through the pull
 * listener.
 */
package com.meltavex.tcamera.android.view;

import static org.junit.Assert.assertEquals;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The profile's photo list: more pages load by themselves as the scroll nears the end (three rows
 * before it), one page at a time, until the last page is in.
 */
@RunWith(RobolectricTestRunner.class)
public class RenrenPullToRefreshListViewTest {

	private int loads;

	@Test
	public void loadsTheNextPageOnceNearTheEndUntilTheLastPage() {
		RenrenPullToRefreshListView pullList = new RenrenPullToRefreshListView(RuntimeEnvironment.getApplication(), null);
		pullList.setRefreshEnabled(false);
		pullList.setAutoLoadMore(true);
		pullList.disableLoadMore();
		pullList.setOnPullDownListener(new OnPullDownListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		ListView list = pullList.getRefreshableView();
		ThresholdScrollLoadListener scroll = new ThresholdScrollLoadListener(
				new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0), pullList, 3);

		pullList.setAutoLoadMore(true);
		assertEquals(PullToRefreshBase.Mode.DISABLED, pullList.getMode());
		// At 0 + 10 there are 8 of 18 rows unseen, which is too many. At 5 + 10 there are 3 left,
		// so a load fires. At 8 + 10 nothing fires, because that page is still loading.
		scroll.onScroll(list, 0, 10, 18);
		assertEquals(0, loads);
		scroll.onScroll(list, 5, 10, 18);
		assertEquals(1, loads);
		scroll.onScroll(list, 8, 10, 18);
		assertEquals(1, loads);

		pullList.setAutoLoadMore(true);
		// finishLoadMore ends the pending load and the total grows to 36, so the next load needs a
		// first visible row of 26.
		pullList.finishLoadMore();
		scroll.onScroll(list, 8, 10, 36);
		assertEquals(1, loads);
		scroll.onScroll(list, 26, 10, 36);
		assertEquals(2, loads);

		// After disableLoadMore the last page is in, so reaching the end of 40 rows loads nothing.
		pullList.disableLoadMore();
		pullList.finishLoadMore();
		scroll.onScroll(list, 26, 10, 40);
		scroll.onScroll(list, 30, 10, 40);
		assertEquals(2, loads);
	}
}

/*
 * Robolectric tests that launch DiscoverViewPagerActivity against the local stub server of the
 * StubLogin rule and check its two tabs. One passes a page URL and a newer update time, then
 * checks the new badge, the web view's URL, the switch to the discover tab, the carousel after a
 * short drag, and that a tapped card opens CommonWebViewActivity with the card's jump URL. The
 * other passes no URL and waits until the web view loads a page named by the stub.
 */
package com.meltavex.tcamera.android.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.StubLogin;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.webview.CommonWebViewActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DiscoverViewPagerActivityTest {

	@Rule
	public final StubLogin stub = new StubLogin();

	@Test
	public void showsTheWebTabAndTheCarouselWhoseCardsOpenTheirPage() throws Exception {
		String page = "http://127.0.0.1:" + stub.server.getPort() + "/files/web/activity.html";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscoverViewPagerActivity.class);
		intent.putExtra("url", page);
		// An update time one past the stored one is what the test expects to show the new badge.
		intent.putExtra("discoveryUpTime", PreferenceStore.getInstance().getDiscoverUpdateTime() + 1);
		final DiscoverViewPagerActivity activity = Robolectric.buildActivity(DiscoverViewPagerActivity.class, intent).setup().get();
		// Runs pending main-thread work so the badge and the web view are set before the asserts.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, activity.foundNewBadge.getVisibility());
		WebView webView = (WebView) activity.webFragment.getView().findViewById(R.id.webview);
		assertEquals(page, shadowOf(webView).getLastLoadedUrl());

		activity.findViewById(R.id.discover_found).performClick();
		assertEquals(1, activity.viewPager.getCurrentItem());
		assertEquals(activity.discoverFragment, activity.currentFragment);
		assertEquals(View.GONE, activity.foundNewBadge.getVisibility());
		// The carousel's cards come from the stub server's reply, so the test polls until at least
		// one exists.
		StubLogin.await(new Callable<Boolean>() {
			public Boolean call() {
				return activity.discoverFragment.itemViews.size() > 0;
			}
		});
		CycleViewPager carousel = activity.discoverFragment.cycleViewPager;
		settle(carousel);
		// Item 1 of the carousel holds the first card, which is items.get(0) below.
		assertEquals(1, carousel.getCurrentItem());
		// A short drag that settles back on the first card stays there.
		carousel.beginFakeDrag();
		// A 5-pixel drag is too short to change page, so the pager settles back on the same item.
		carousel.fakeDragBy(-5);
		carousel.endFakeDrag();
		settle(carousel);
		assertEquals(1, carousel.getCurrentItem());
		DiscoverInfo first = (DiscoverInfo) activity.discoverFragment.discoverItems.get(0);
		DiscoverItemView card = (DiscoverItemView) activity.discoverFragment.itemViews.get(0);
		// The click goes to the card's first child; performClick returns true only if a click
		// listener ran.
		assertTrue(card.getChildAt(0).performClick());
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommonWebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(first.jumpUrl, opened.getStringExtra("url"));
	}

	/** Ends the pager's scroll, which it runs in computeScroll from draw, not run here. */
	private static void settle(CycleViewPager pager) {
		// The one-second idle also advances the clock, so the scroll's time has run out before
		// computeScroll is called.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		pager.computeScroll();
		pager.computeScroll();
	}

	@Test
	public void withoutAPageTheWebTabAsksTheServerForOne() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscoverViewPagerActivity.class);
		// No url extra and an update time of 0.
		intent.putExtra("discoveryUpTime", 0L);
		final DiscoverViewPagerActivity activity = Robolectric.buildActivity(DiscoverViewPagerActivity.class, intent).setup().get();
		final WebView webView = (WebView) activity.webFragment.getView().findViewById(R.id.webview);
		StubLogin.await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(webView).getLastLoadedUrl() != null;
			}
		});
		// The page the activity gets from the stub is urllist0.html.
		assertEquals("http://127.0.0.1:" + stub.server.getPort() + "/files/web/urllist0.html", shadowOf(webView).getLastLoadedUrl());
	}
}

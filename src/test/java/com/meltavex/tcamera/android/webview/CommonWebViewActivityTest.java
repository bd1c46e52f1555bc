/*
 * Tests the in-app web page screen, which a plain host activity opens through
 * CommonWebViewActivity.start. The helper captures the started intent and builds the screen from
 * it. The tests read the shadow WebView's last loaded URL and its installed client to check four
 * things: the first load, link handling for the app's action scheme and for pages with a back
 * page, the reload after a photo upload, and the offline fallback asset.
 */
package com.meltavex.tcamera.android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.StubLogin;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.thirdPart.share.ThirdShareActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonWebViewActivityTest {

	private static CommonWebViewActivity open(String title, String url) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CommonWebViewActivity.start(host, title, url);
		Intent intent = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
	}

	@Test
	public void opensThePageWithItsTitle() {
		CommonWebViewActivity activity = open("Events", "http://127.0.0.1/events");
		WebView webView = (WebView) activity.findViewById(R.id.webview);
		assertEquals("http://127.0.0.1/events", shadowOf(webView).getLastLoadedUrl());
		assertEquals("Events", activity.titleText.getText().toString());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		// The user agent string must end with the app's marker, added after a space.
		assertTrue(webView.getSettings().getUserAgentString().endsWith(" TCamera"));
	}

	@Test
	public void linksInThePageGoToTheBridgeOrLoadWithTheirBackPage() {
		CommonWebViewActivity activity = open("Events", "http://127.0.0.1/events");
		WebView webView = (WebView) activity.findViewById(R.id.webview);
		// The client consumes the action-scheme link and starts the share screen from the
		// application context, with share_type 3 in its bundle.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
				"tcameraaction://sharephoto?title=t&id=1&photo=p.jpg&platform=wx&activity=a&shareUrl=u"));
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ThirdShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(3, share.getBundleExtra("bundle").getInt("share_type"));

		// The full link is loaded, and the value of its last_page parameter is pushed onto the end
		// of historyUrls.
		String next = "http://127.0.0.1/detail?last_page=http://127.0.0.1/list";
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, next);
		assertEquals(next, shadowOf(webView).getLastLoadedUrl());
		assertEquals("http://127.0.0.1/list", activity.historyUrls.get(activity.historyUrls.size() - 1));
	}

	@Test
	public void photoThePageAskedForIsUploadedAndThePageReloadsWithIt() throws Exception {
		StubLogin stub = new StubLogin();
		try {
			final CommonWebViewActivity activity = open("Events", "http://127.0.0.1/events?id=3");
			File photo = new File(activity.getCacheDir(), "pick.png");
			// A real PNG from the stub data is copied into the cache, so the upload has a file to
			// send.
			Files.copy(new File("stubs/server-data/stickers/1001.png").toPath(), photo.toPath());
			PhotoInfoModel picked = new PhotoInfoModel();
			picked.originalPath = photo.getPath();
			picked.displayPath = photo.getPath();
			ArrayList<PhotoInfoModel> list = new ArrayList<PhotoInfoModel>();
			list.add(picked);
			H5UrlHandler.uploadPhotosAsync(list);
			// Waits until the page has been reloaded with a photoUrl that points at a loopback
			// server.
			StubLogin.await(new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(activity.webView).getLastLoadedUrl().contains("&photoUrl=http://127.0.0.1:");
				}
			});
			// The photo URL is added to the page's own query with "&", so "id=3" is kept.
			assertTrue(shadowOf(activity.webView).getLastLoadedUrl().startsWith("http://127.0.0.1/events?id=3&photoUrl="));
		} finally {
			stub.stop();
		}
	}

	@Test
	public void withoutNetworkTheOfflinePageShows() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info there is no connection, so the bundled offline page loads in
		// place of the URL.
		shadowOf(cm).setActiveNetworkInfo(null);
		CommonWebViewActivity activity = open("Events", "http://127.0.0.1/events");
		WebView webView = (WebView) activity.findViewById(R.id.webview);
		assertEquals("file:///android_asset/web/network.html", shadowOf(webView).getLastLoadedUrl());
		// Reading the first byte shows the asset is packaged and not empty.
		assertTrue(activity.getAssets().open("web/network.html").read() > 0);
	}
}

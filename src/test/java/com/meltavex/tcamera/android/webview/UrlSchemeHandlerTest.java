package com.meltavex.tcamera.android.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;

import com.meltavex.tcamera.android.StubLogin;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.base.activity.TerminalActivity;
import com.meltavex.tcamera.android.gallery.ImageCompressor;
import com.meltavex.tcamera.android.profile.ProfileMainFragment;
import com.meltavex.tcamera.android.thirdPart.share.ThirdShareActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** The H5 bridge: tcameraaction:// links that the app's web pages send. */
@RunWith(RobolectricTestRunner.class)
public class UrlSchemeHandlerTest {

	/**
	 * JUnit builds one test instance per test, so each test gets a fresh activity built through
	 * setup(); its shadow records every intent started while handling a link.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void sharePhotoLinkOpensTheChosenShare() {
		String url = "tcameraaction://sharephoto?title=My%20title&id=7&photo=http%3A%2F%2F127.0.0.1%2Fp.jpg"
				+ "&platform=pyq&activity=spring&shareUrl=http%3A%2F%2F127.0.0.1%2Fpage";
		// The null second argument is accepted here; true means the handler took the link.
		assertTrue(UrlSchemeHandler.handleUrl(activity, null, url));

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ThirdShareActivity.class.getName(), started.getComponent().getClassName());
		Bundle extras = started.getBundleExtra("bundle");
		assertEquals(4, extras.getInt("share_type"));
		assertEquals("http://127.0.0.1/p.jpg", extras.getString("thumb_url"));
		assertEquals("My title", extras.getString("title"));
		assertEquals("http://127.0.0.1/page", extras.getString("share_targe_url"));
		assertFalse(extras.getBoolean("share_show_view"));
	}

	@Test
	public void redirectAndClearCacheLinks() {
		assertTrue(UrlSchemeHandler.handleUrl(activity, null, "tcameraaction://redirect?page=profileHome"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(TerminalActivity.class.getName(), started.getComponent().getClassName());
		// The page name is resolved to a fragment class, which TerminalActivity receives by its
		// class name.
		assertEquals(ProfileMainFragment.class.getName(), started.getStringExtra("arg_fragment_class_name"));

		final List<String> got = new ArrayList<String>();
		// The receiver is registered before the link is handled, so the broadcast has somewhere to
		// land.
		TCameraApplication.getAppContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent.getAction());
			}
		}, new IntentFilter("action.clear.cache"));
		assertTrue(UrlSchemeHandler.handleUrl(activity, null, "tcameraaction://clear_cache"));
		// Robolectric delivers broadcasts through the main looper, so without running it idle got
		// would still be empty at the check.
		ShadowLooper.idleMainLooper();
		assertEquals(1, got.size());
	}

	@Test
	public void downloadPhotoLinkSavesThePictureToTheGallery() throws Exception {
		// Mounted external storage with free blocks registered in StatFs lets the saver's storage
		// checks pass under Robolectric.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		StubLogin stub = new StubLogin();
		try {
			String picUrl = "http://127.0.0.1:" + stub.server.getPort() + "/files/stickers/1001.png";
			// The expected path comes from the same URL and id the link carries, so the test can
			// poll for that exact file.
			final File saved = new File(H5ImageSaver.buildImagePath(picUrl, "5"));
			assertTrue(UrlSchemeHandler.handleUrl(activity, null, "tcameraaction://downloadPhoto?picUrl=" + picUrl + "&id=5"));
			StubLogin.await(new Callable<Boolean>() {
				public Boolean call() {
					return saved.isFile();
				}
			});
			// The stub server serves this sticker from stubs/server-data, so the saved bytes must
			// equal that file.
			assertArrayEquals(Files.readAllBytes(new File("stubs/server-data/stickers/1001.png").toPath()),
					Files.readAllBytes(saved.toPath()));
			// the saved picture is then compressed and moved into the upload's cache name: wait for
			// that, so the upload's thread is past its storage checks before the test's storage goes
			// away
			final File cache = new File(ImageCompressor.getCacheDirectory());
			StubLogin.await(new Callable<Boolean>() {
				public Boolean call() {
					// list() can give null while the folder is missing; the pattern looks for a
					// name such as 5_1234.jpg anywhere in the comma-joined list.
					String[] names = cache.list();
					return names != null && String.join(",", names).matches(".*\\d_\\d+\\.jpg.*");
				}
			});
		} finally {
			// The server is stopped even when an assert above failed.
			stub.stop();
		}
	}

	@Test
	public void plainWebLinksStayInThePage() {
		// A link without the tcameraaction scheme is not taken: the result is false and no
		// activity is started.
		assertFalse(UrlSchemeHandler.handleUrl(activity, null, "http://127.0.0.1/index.html"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}

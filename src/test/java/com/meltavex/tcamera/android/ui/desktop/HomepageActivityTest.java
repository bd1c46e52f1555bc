/*
 * Tests HomepageActivity's camera, discover, profile and back actions, and its discover and
 * profile bubbles. Most tests run against LocalApiHost: its replies map can override any path, and
 * count reports how often a path was requested. Two tests start their own StubLogin and stop it in
 * finally. setUp clears the bubble-shown flag and the discover update time in PreferenceStore, so
 * every test starts with no update seen.
 */
package com.meltavex.tcamera.android.ui.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.LocalApiHost;
import com.meltavex.tcamera.android.StubLogin;
import com.meltavex.tcamera.android.base.activity.TerminalActivity;
import com.meltavex.tcamera.android.discover.DiscoverViewPagerActivity;
import com.meltavex.tcamera.android.profile.ProfileMainFragment;
import com.meltavex.tcamera.android.publisher.camera.CameraActivity;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.utils.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomepageActivityTest {

	/**
	 * A new host is created for each test and stopped in tearDown.
	 */
	private LocalApiHost api;

	@Before
	public void setUp() throws Exception {
		api = new LocalApiHost();
		PreferenceStore.getInstance().setDiscoverBubbleShown(false);
		// An update time of 0 means any up_time the server reports is newer than the stored one.
		PreferenceStore.getInstance().setDiscoverUpdateTime(0);
	}

	@After
	public void tearDown() {
		api.stop();
		// Resets the static start time for the tests that follow.
		DeviceInfo.startTime = 0;
	}

	/** Starts the homepage and waits for its discover request to be answered and shown. */
	private HomepageActivity launch() throws InterruptedException {
		// The count is taken before the build, so only this launch's request is awaited even when
		// a test launches twice.
		int asked = api.count("/api/xiaotie/getActivity");
		HomepageActivity activity = Robolectric.buildActivity(HomepageActivity.class).setup().get();
		long end = System.currentTimeMillis() + 10000;
		// Waits up to 10 seconds for the request count to rise. It then sleeps 300 ms so the reply
		// can arrive, and idles the main looper so the posted UI update runs.
		while (api.count("/api/xiaotie/getActivity") <= asked && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void cameraButtonOpensTheCameraAsTheSplashDoes() throws Exception {
		HomepageActivity activity = launch();
		activity.findViewById(R.id.camera_iv).performClick();
		// The camera is started for a result, which is why the intent comes from
		// getNextStartedActivityForResult.
		assertOpensCamera(shadowOf(activity).getNextStartedActivityForResult());
	}

	/** The camera as the splash and the homepage open it, for a photo to edit. */
	public static void assertOpensCamera(ShadowActivity.IntentForResult started) {
		// The splash test also calls this, so the two launch points must send the same request
		// code and extras. show_thumb is read with a default of true and the other two booleans
		// with a default of false, so a missing extra fails the check.
		assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(10013, started.requestCode);
		assertEquals(2, started.intent.getIntExtra("gallery_filter_mode", 0));
		assertTrue(started.intent.getBooleanExtra("is_single_photo", false));
		assertTrue(started.intent.getBooleanExtra("need_photo_effect", false));
		assertFalse(started.intent.getBooleanExtra("show_thumb", true));
	}

	@Test
	public void discoverButtonPassesTheServersPageAndItsNewsShowsTheBubble() throws Exception {
		// This StubLogin is created directly instead of as a rule and is stopped in finally.
		StubLogin stub = new StubLogin();
		try {
			HomepageActivity activity = Robolectric.buildActivity(HomepageActivity.class).setup().get();
			View bubble = activity.findViewById(R.id.discover_iv_bubble);
			long end = System.currentTimeMillis() + 10000;
			// Polls for up to 10 seconds, idling the looper each round, until the stub server's
			// discover reply makes the bubble visible.
			while (bubble.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(View.VISIBLE, bubble.getVisibility());
			activity.findViewById(R.id.discovery_iv).performClick();
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(DiscoverViewPagerActivity.class.getName(), next.getComponent().getClassName());
			// The page URL is built from the stub's upload URL, and the server's up_time is passed
			// on as discoveryUpTime.
			assertEquals(stub.server.getUploadUrl() + "/files/web/activity.html", next.getStringExtra("url"));
			assertEquals(1420070400000L, next.getLongExtra("discoveryUpTime", 0));
		} finally {
			stub.stop();
		}
	}

	@Test
	public void discoverBubbleStaysOffWhenTheUpdateWasSeenOrTheServerFails() throws Exception {
		// The stored update time equals the reply's up_time of 1234, so the update counts as seen
		// and the bubble stays gone.
		PreferenceStore.getInstance().setDiscoverUpdateTime(1234);
		api.replies.put("/api/xiaotie/getActivity", "{\"url\":\"http://127.0.0.1/discover\",\"up_time\":1234}");
		HomepageActivity seen = launch();
		assertEquals(View.GONE, seen.findViewById(R.id.discover_iv_bubble).getVisibility());

		// A reply with error_code 1 leaves the bubble gone even though its up_time of 99 differs
		// from the stored one.
		api.replies.put("/api/xiaotie/getActivity", "{\"error_code\":1,\"error_msg\":\"x\",\"up_time\":99}");
		HomepageActivity failed = launch();
		assertEquals(View.GONE, failed.findViewById(R.id.discover_iv_bubble).getVisibility());
	}

	@Test
	public void profileButtonOpensTheProfileWhereALoginThatLightsACardShowsItsBubble() throws Exception {
		StubLogin stub = new StubLogin();
		try {
			// The controller is kept so the homepage can be paused and resumed after the login.
			ActivityController<HomepageActivity> home = Robolectric.buildActivity(HomepageActivity.class).setup();
			HomepageActivity activity = home.get();
			assertEquals(View.GONE, activity.findViewById(R.id.profile_iv_bubble).getVisibility());
			activity.findViewById(R.id.profile_iv).performClick();
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(TerminalActivity.class.getName(), next.getComponent().getClassName());
			// The profile opens as a TerminalActivity whose extra names ProfileMainFragment.
			assertEquals(ProfileMainFragment.class.getName(), next.getStringExtra("arg_fragment_class_name"));

			TerminalActivity profile = Robolectric.buildActivity(TerminalActivity.class, next).setup().get();
			// After the Weibo login button is tapped, the test waits until a dialog is shown.
			// Pausing and resuming the homepage then makes it show the profile bubble.
			profile.findViewById(R.id.thrid_login_weibo).performClick();
			StubLogin.await(() -> ShadowDialog.getLatestDialog() != null);
			home.pause().resume();
			assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_iv_bubble).getVisibility());
		} finally {
			stub.stop();
		}
	}

	@Test
	public void backClosesTheHomepage() throws Exception {
		HomepageActivity activity = launch();
		// Back closes the homepage.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}

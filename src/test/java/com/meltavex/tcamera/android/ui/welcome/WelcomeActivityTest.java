/*
 * Exercises the launch screen's routes under Robolectric: the plain splash with its timed jump to
 * the homepage or the camera, the video guide chosen by the "open_type" extra and a stored flag,
 * the back key, and device activation against a local stub API. Each test starts from preferences
 * reset in setUp and a fresh LocalApiHost, whose per-path replies and request counts drive the
 * activation tests. Timed steps advance the paused main looper, while activation is awaited by
 * polling in real time.
 */
package com.meltavex.tcamera.android.ui.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.LocalApiHost;
import com.meltavex.tcamera.android.StubLogin;
import com.meltavex.tcamera.android.base.AppInfo;
import com.meltavex.tcamera.android.publisher.camera.CameraActivity;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.ui.desktop.HomepageActivity;
import com.meltavex.tcamera.android.ui.desktop.HomepageActivityTest;
import com.meltavex.tcamera.android.utils.DeviceInfo;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	private static final String ACTIVATE = "/api/phoneclient/activeClient";
	private LocalApiHost api;

	@Before
	public void setUp() throws Exception {
		// Both flags are reset so each test gets the splash and the homepage default unless it
		// sets them itself.
		api = new LocalApiHost();
		PreferenceStore.getInstance().setVideoGuideShown(false);
		PreferenceStore.getInstance().setDefaultOpenCamera(false);
	}

	@After
	public void tearDown() {
		api.stop();
	}

	/**
	 * A negative openType leaves the extra off entirely, which is the plain splash case.
	 */
	private WelcomeActivity launch(int openType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
		if (openType >= 0) {
			intent.putExtra("open_type", openType);
		}
		return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void splashOpensHomepageAfterOneSecond() {
		WelcomeActivity activity = launch(-1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.welcome_default_bg_view).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.welcome_video_guide_layout).getVisibility());
		// Nothing has started at 900 ms and the homepage has started by 1100 ms in total, so the
		// jump is due at one second.
		idle(900);
		assertNull(shadowOf(activity).getNextStartedActivity());
		idle(200);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomepageActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void splashOpensCameraWhenItIsTheDefault() {
		PreferenceStore.getInstance().setDefaultOpenCamera(true);
		WelcomeActivity activity = launch(-1);
		idle(1000);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		HomepageActivityTest.assertOpensCamera(started);
		// The camera is opened for a result with "need_photo_tag" set, and the splash stays open
		// for another 500 ms before it finishes.
		assertTrue(started.intent.getBooleanExtra("need_photo_tag", false));
		assertFalse(activity.isFinishing());
		idle(500);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void guideIsShownOnceAndSkipGoesHome() {
		// With the flag true, open_type 0 shows the guide once and clears the flag, so the second
		// launch below shows no guide.
		PreferenceStore.getInstance().setVideoGuideShown(true);
		WelcomeActivity first = launch(0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.welcome_video_guide_layout).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.welcome_default_bg_view).getVisibility());
		assertFalse(PreferenceStore.getInstance().isVideoGuideShown());
		// The guide does not move on by itself: after 5 s nothing has started until skip is
		// clicked.
		idle(5000);
		assertNull(shadowOf(first).getNextStartedActivity());
		first.findViewById(R.id.welcome_jump_view).performClick();
		assertEquals(HomepageActivity.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());

		WelcomeActivity second = launch(0);
		assertEquals(View.GONE, second.findViewById(R.id.welcome_video_guide_layout).getVisibility());
	}

	@Test
	public void guideFromAnotherAppOffersShootingAfterElevenSeconds() {
		WelcomeActivity activity = launch(1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.welcome_video_guide_layout).getVisibility());
		View start = activity.findViewById(R.id.welcome_goto_play);
		// The start button is still hidden at 10.9 s and becomes visible at 11 s.
		idle(10900);
		assertEquals(View.GONE, start.getVisibility());
		idle(100);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
	}

	@Test
	public void skippingTheGuideFromAnotherAppGoesBackToIt() {
		WelcomeActivity skipped = launch(1);
		skipped.findViewById(R.id.welcome_jump_view).performClick();
		assertTrue(skipped.isFinishing());
		// When the screen was opened from another app, skipping finishes it without starting any
		// other screen.
		assertNull(shadowOf(skipped).getNextStartedActivity());
	}

	@Test
	public void backClosesTheSplash() {
		WelcomeActivity activity = launch(-1);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void splashActivatesTheDeviceWithTheServer() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		StubLogin stub = new StubLogin();
		try {
			launch(-1);
			// The activation result is awaited in real time, for up to ten seconds, by watching
			// for "activate_version" in the default shared preferences.
			long end = System.currentTimeMillis() + 10000;
			while (prefs.getString("activate_version", null) == null && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			assertEquals(AppInfo.getVersionName(), prefs.getString("activate_version", null));
		} finally {
			stub.stop();
		}
	}

	@Test
	public void activationIsRecordedOnlyWhenTheServerSaysOne() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Trace: reply 0 gives one request and no stored version, and reply 1 gives the second
		// request and stores the version. A third launch then sends no request, so the count stays
		// at 2.
		api.replies.put(ACTIVATE, "{\"result\":0}");
		launch(-1);
		waitFor(1);
		// A short wait lets any late write land before the test asserts that none happened.
		Thread.sleep(500);
		assertNull(prefs.getString("activate_version", null));

		api.replies.put(ACTIVATE, "{\"result\":1}");
		launch(-1);
		waitFor(2);
		long end = System.currentTimeMillis() + 5000;
		while (prefs.getString("activate_version", null) == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(AppInfo.getVersionName(), prefs.getString("activate_version", null));

		launch(-1);
		Thread.sleep(500);
		assertEquals(2, api.count(ACTIVATE));
	}

	@Test
	public void splashStartsAndActivatesWithoutThePhoneStatePermission() throws Exception {
		// With the phone-state permission denied and DeviceInfo.deviceId cleared, the splash must
		// still start and send exactly one activation request.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setReadPhoneStatePermission(false);
		DeviceInfo.deviceId = null;
		launch(-1);
		waitFor(1);
	}

	/**
	 * Polls for up to ten seconds and then asserts the exact count, so extra requests fail the
	 * test as well as missing ones.
	 */
	private void waitFor(int requests) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (api.count(ACTIVATE) < requests && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(requests, api.count(ACTIVATE));
	}
}

/*
 * Robolectric tests for the settings screens, each hosted in a TerminalActivity opened through
 * StubLogin. They tap switches and rows and check that PreferenceStore flips each setting once per
 * action; for the save-original option, CameraPrefs must flip as well. Further tests follow the
 * new-version offer to a browser intent, confirm that logout ends the session, read the fragment
 * named in the feedback row's intent, and check that an incomplete push-time form saves nothing.
 * Tests that need server responses start a StubLogin and stop it in a finally block, so a failing
 * assertion does not leave the stub running.
 */
package com.meltavex.tcamera.android.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.StubLogin;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.base.activity.TerminalActivity;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.CameraPrefs;
import com.meltavex.tcamera.android.view.SlipButton;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

	/**
	 * Opens the settings fragment inside a TerminalActivity with no arguments.
	 */
	private static TerminalActivity open() {
		return StubLogin.openTerminal(SettingFragment.class, null);
	}

	/**
	 * SlipButton is driven here through a down and an up touch at (1,1), 50 ms apart; both events
	 * share the down time t, as MotionEvent requires for one gesture.
	 */
	private static void tap(SlipButton button) {
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void switchesAndRowsFlipTheirSettingsOnce() {
		PreferenceStore prefs = PreferenceStore.getInstance();
		TerminalActivity activity = open();
		// Starting from the current value keeps the test valid whatever earlier tests left in the
		// store; e.g. if upload is on, the switch turns it off and the row turns it back on.
		boolean upload = prefs.isUploadOn();
		tap((SlipButton) activity.findViewById(R.id.setting_upload_btn));
		assertEquals(!upload, prefs.isUploadOn());
		// The row and the switch toggle the same setting, so each action must flip it exactly
		// once.
		activity.findViewById(R.id.setting_uploading_layout).performClick();
		assertEquals(upload, prefs.isUploadOn());

		boolean camera = prefs.isDefaultOpenCamera();
		tap((SlipButton) activity.findViewById(R.id.setting_open_camera_btn));
		assertEquals(!camera, prefs.isDefaultOpenCamera());

		boolean original = prefs.isSaveOriginalImage();
		activity.findViewById(R.id.setting_save_original_image).performClick();
		assertEquals(!original, prefs.isSaveOriginalImage());
		// A freshly built CameraPrefs must agree with PreferenceStore, so the option is written to
		// both stores.
		assertEquals(!original, new CameraPrefs(TCameraApplication.getContext()).isSaveOriginalImg());
		tap((SlipButton) activity.findViewById(R.id.setting_save_original_btn));
		assertEquals(original, prefs.isSaveOriginalImage());
		assertEquals(original, new CameraPrefs(TCameraApplication.getContext()).isSaveOriginalImg());
	}

	@Test
	public void newVersionIsOfferedAndOpensInTheBrowser() throws Exception {
		StubLogin stub = new StubLogin();
		try {
			// Registers an activity with an http ACTION_VIEW filter, so the update link's intent
			// resolves to a handler.
			ComponentName browserApp = new ComponentName("org.example.browser", "org.example.browser.Browser");
			IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
			web.addCategory(Intent.CATEGORY_DEFAULT);
			web.addDataScheme("http");
			ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
			pm.addActivityIfNotPresent(browserApp);
			pm.addIntentFilterForActivity(browserApp, web);
			final TerminalActivity activity = open();
			final TextView checkNew = (TextView) activity.findViewById(R.id.setting_check_new);
			// The version check completes asynchronously against the stub; wait until the label
			// shows the newer version before tapping it.
			StubLogin.await(new Callable<Boolean>() {
				public Boolean call() {
					return checkNew.getText().toString().equals("有新版本 9.9.9");
				}
			});
			checkNew.performClick();
			// Running the click's posted work makes the update panel visible.
			ShadowLooper.idleMainLooper();
			assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_upload_layout).getVisibility());
			assertEquals("A new version", ((TextView) activity.findViewById(R.id.uplpad_title)).getText().toString());
			activity.findViewById(R.id.upload_btn).performClick();
			// The upload button's intent must open the update page in a viewer, recognised by the
			// end of its URL.
			Intent browser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertTrue(browser.getDataString().endsWith("/files/web/update.html"));
		} finally {
			stub.stop();
		}
	}

	@Test
	public void logoutAfterConfirmingEndsTheSession() throws Exception {
		StubLogin stub = new StubLogin();
		try {
			// A logged-in user on the stub gives logout a session to end.
			stub.login("qq-settings-user");
			TerminalActivity activity = open();
			activity.findViewById(R.id.setting_logout_btn).performClick();
			// The first click only shows the confirmation panel; the session ends only after the
			// confirm button is pressed.
			ShadowLooper.idleMainLooper();
			assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_logout_relativelayout).getVisibility());
			activity.findViewById(R.id.confim_logout).performClick();
			ShadowLooper.idleMainLooper();
			assertTrue(activity.isFinishing());
			assertFalse(AppUtils.isLoggedIn(activity));
		} finally {
			stub.stop();
		}
	}

	@Test
	public void feedbackRowOpensTheFeedbackScreen() {
		TerminalActivity activity = open();
		activity.findViewById(R.id.setting_feedback).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The started intent names the fragment to host through the "arg_fragment_class_name"
		// extra.
		assertEquals(FeedbackFragment.class.getName(), started.getStringExtra("arg_fragment_class_name"));
	}

	@Test
	public void pushTimeWithAnEmptyFieldSavesNothingAndStays() {
		PreferenceStore prefs = PreferenceStore.getInstance();
		int hour = prefs.getHour();
		TerminalActivity activity = StubLogin.openTerminal(PushConfigFragment.class, null);
		((EditText) activity.findViewById(R.id.push_configure_hour)).setText(String.valueOf((hour + 1) % 24));
		((EditText) activity.findViewById(R.id.push_configure_second)).setText("0");
		// The hour field holds (hour + 1) % 24, e.g. 23 becomes 0, which is always a different
		// valid hour, so an unchanged stored hour proves nothing was saved; only the hour and
		// second fields are filled.
		activity.findViewById(R.id.push_configure_configbtn).performClick();
		assertEquals(hour, prefs.getHour());
		assertFalse(activity.isFinishing());
	}
}

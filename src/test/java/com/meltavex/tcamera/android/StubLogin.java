package com.meltavex.tcamera.android;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.meltavex.ketcamera.android.R;
import com.meltavex.stubserver.StubServer;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.base.activity.TerminalActivity;
import com.meltavex.tcamera.android.utils.CameraPrefs;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.android.utils.login.LoginApi;
import com.meltavex.tcamera.android.utils.login.LoginCallback;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.upload.ResumableUploader;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The server replacement for screen tests: ApiClient, the test API address and the upload host
 * point at it while it runs; login() signs in with a third-party account as the app's login
 * screens do. As a @Rule it runs for each test and is stopped after it.
 */
public class StubLogin implements TestRule {

	/**
	 * One server per test: the rule field is created with each test instance.
	 */
	public final StubServer server;
	private final String oldBaseUrl;
	private final String oldUploadUrl;

	public StubLogin() {
		try {
			server = StubServer.start(0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// The previous values are kept so stop() puts the shared statics back.
		oldBaseUrl = ApiClient.baseUrl;
		oldUploadUrl = ResumableUploader.BASE_URL;
		ApiClient.baseUrl = server.getApiUrl();
		ResumableUploader.BASE_URL = server.getUploadUrl();
		// The test API address is also stored in the app's preferences, so code reading it there
		// reaches the stub too.
		new CameraPrefs(TCameraApplication.getInstance()).setTestApiUrl(server.getApiUrl());
	}

	public Statement apply(final Statement base, Description description) {
		return new Statement() {
			@Override
			public void evaluate() throws Throwable {
				try {
					base.evaluate();
				} finally {
					// Stopped in finally, so a failing test still restores the statics for the
					// next one.
					stop();
				}
			}
		};
	}

	public void login(String partnerId) throws Exception {
		// An array holds the flag because the anonymous callback can only capture final locals.
		final boolean[] done = new boolean[1];
		LoginApi.login(TCameraApplication.getInstance(), partnerId, "token-" + partnerId, 1, 0, new LoginCallback() {
			@Override
			public void onLoginSucceeded(boolean hasNotify) {
				done[0] = true;
			}
		});
		await(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		// A completed login is expected to have set DeviceInfo.startTime.
		assertTrue(DeviceInfo.startTime > 0);
	}

	public void stop() {
		// The session is dropped before the addresses go back, so no login carries over to the
		// next test.
		forget();
		ApiClient.baseUrl = oldBaseUrl;
		ResumableUploader.BASE_URL = oldUploadUrl;
		server.stop();
	}

	/** Drops the login held in memory, as the end of the process does. */
	private static void forget() {
		DeviceInfo.resetState();
		ApiClient.sessionKey = null;
		ApiClient.resetSessionSecret();
	}

	/** Starts the application again as a new process would: what only statics held is gone. */
	public static void restartApp() {
		forget();
		// As in a fresh process, the API client goes back to its default address instead of the
		// stub's.
		ApiClient.baseUrl = ApiClient.DEFAULT_IP;
		RuntimeEnvironment.getApplication().onCreate();
	}

	/** Runs the main looper until the condition holds (replies come from worker threads). */
	public static void await(Callable<Boolean> condition) throws Exception {
		// 20 s deadline; each round sleeps 20 ms for worker threads, then runs what they posted to
		// the main looper.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Starts the TerminalActivity that the app asked for last. */
	public static TerminalActivity startTerminal() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(TerminalActivity.class, intent).setup().get();
	}

	/** Opens the fragment in TerminalActivity as the app's launchers do. */
	public static TerminalActivity openTerminal(Class<?> fragment, Bundle args) {
		TerminalActivity.launchFragment(RuntimeEnvironment.getApplication(), fragment, args);
		return startTerminal();
	}

	/** The fragment TerminalActivity shows. */
	@SuppressWarnings("unchecked")
	public static <T> T shown(TerminalActivity activity) {
		return (T) activity.getSupportFragmentManager().findFragmentById(R.id.content_container_view);
	}

	/** The next activity of this type the app started, skipping the others. */
	public static Intent nextStarted(Class<?> type) {
		Intent intent;
		// Intents of other types are taken off the queue and lost; null when none of this type was
		// started.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
				return intent;
			}
		}
		return null;
	}
}

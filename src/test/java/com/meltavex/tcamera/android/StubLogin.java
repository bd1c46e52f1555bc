package com.meltavex.tcamera.android;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltavex.stubserver.StubServer;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.utils.CameraPrefs;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.android.utils.login.LoginApi;
import com.meltavex.tcamera.android.utils.login.LoginCallback;
import com.meltavex.tcamera.api.ApiClient;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/**
 * The server replacement for screen tests: ApiClient points at it while it runs; login() signs in
 * with a third-party account as the app's login screens do.
 */
public class StubLogin {

	public final StubServer server;
	private final String oldBaseUrl;

	public StubLogin() throws Exception {
		server = StubServer.start(0);
		oldBaseUrl = ApiClient.baseUrl;
		ApiClient.baseUrl = server.getApiUrl();
		new CameraPrefs(TCameraApplication.getInstance()).setTestApiUrl(server.getApiUrl());
	}

	public void login(String partnerId) throws Exception {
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
		assertTrue(DeviceInfo.startTime > 0);
	}

	public void stop() {
		DeviceInfo.startTime = 0;
		ApiClient.sessionKey = null;
		ApiClient.resetSessionSecret();
		ApiClient.baseUrl = oldBaseUrl;
		server.stop();
	}

	/** Runs the main looper until the condition holds (replies come from worker threads). */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}
}

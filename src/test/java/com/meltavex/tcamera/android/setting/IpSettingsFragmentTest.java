/*
 * Saves a StubServer's API URL through IpSettingsFragment. It then checks that the address reaches
 * ApiClient.baseUrl, CameraPrefs, PreferenceStore and the current-address label. ApiClient.baseUrl
 * is static, so setUp saves it and tearDown restores it before stopping the server; this keeps
 * later tests pointed at their own server.
 */
package com.meltavex.tcamera.android.setting;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.stubserver.StubServer;
import com.meltavex.tcamera.android.StubLogin;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.base.activity.TerminalActivity;
import com.meltavex.tcamera.android.utils.CameraPrefs;
import com.meltavex.tcamera.api.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IpSettingsFragmentTest {

	private StubServer server;
	private String oldBaseUrl;

	@Before
	public void setUp() throws Exception {
		// Port 0 starts the server on any free port, and getApiUrl reports it.
		server = StubServer.start(0);
		oldBaseUrl = ApiClient.baseUrl;
	}

	@After
	public void tearDown() {
		// The static base URL is restored before the server stops, so nothing keeps pointing at a
		// closed port.
		ApiClient.baseUrl = oldBaseUrl;
		server.stop();
	}

	@Test
	public void savedAddressBecomesTheServerEverywhere() {
		TerminalActivity activity = StubLogin.openTerminal(IpSettingsFragment.class, null);
		// Before anything is saved, the label shows the base URL that was in effect when the test
		// started.
		assertEquals(oldBaseUrl, ((TextView) activity.findViewById(R.id.current_ip_tv)).getText().toString());

		((EditText) activity.findViewById(R.id.zi_ding_yi)).setText(" " + server.getApiUrl() + " ");
		// The URL was typed with a space on each side. The assertions expect it without them, so
		// saving trims the input.
		activity.findViewById(R.id.save_zidingyi).performClick();
		assertEquals(server.getApiUrl(), ApiClient.baseUrl);
		assertEquals(server.getApiUrl(), new CameraPrefs(TCameraApplication.getInstance()).getTestApiUrl());
		assertEquals(server.getApiUrl(), PreferenceStore.getInstance().getIp());
		assertEquals(server.getApiUrl(), ((TextView) activity.findViewById(R.id.current_ip_tv)).getText().toString());
	}
}

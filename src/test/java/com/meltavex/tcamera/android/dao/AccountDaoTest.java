/*
 * Tests AccountDao on the test application. Saving the same account twice keeps one entry with the
 * newer session key, marks it as default and stores the password in a form other than "pw1".
 * Logout clears the default flag, resets DeviceInfo.startTime to 0 and broadcasts the log-out
 * action with a "from" extra.
 */
package com.meltavex.tcamera.android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.utils.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountDaoTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private final AccountDao accountDao = new AccountDao();

	private AccountDao dao() {
		return accountDao;
	}

	/**
	 * Builds a login reply with uid 7, ticket "t" and the given account, password and session key.
	 */
	private static JsonObject account(String name, String pwd, String sessionKey) {
		JsonObject user = new JsonObject();
		user.put("uid", 7L);
		user.put("account", name);
		user.put("pwd", pwd);
		user.put("sessionkey", sessionKey);
		user.put("ticket", "t");
		return user;
	}

	@Test
	public void savedAccountComesBackAndALaterLoginReplacesIt() throws Exception {
		dao().saveAccount(account("13600000001", "pw1", "sk1"), app);
		// Same account and password, new session key "sk2".
		dao().saveAccount(account("13600000001", "pw1", "sk2"), app);

		JsonObject all = dao().loadAccounts(app);
		// A single key shows the second save replaced the first entry instead of adding one.
		assertEquals(1, all.keys().length);
		JsonObject saved = all.getJsonObject("13600000001");
		assertEquals("pw1", saved.getString("pwd"));
		assertEquals("sk2", saved.getString("sessionkey"));
		assertEquals("1", saved.getString("isdefault"));
		// Reads the stored pwd column directly, past loadAccounts; it must differ from "pw1",
		// while loadAccounts above returns "pw1".
		Cursor raw = dao().queryAccounts(app, new String[] {"pwd"}, null, null, null);
		raw.moveToFirst();
		assertNotEquals("pw1", raw.getString(0));
		raw.close();
	}

	@Test
	public void logoutClearsTheDefaultAndTellsTheApp() throws Exception {
		dao().saveAccount(account("13600000002", "pw", "sk"), app);
		// A non-zero value, so the reset to 0 by logout can be seen.
		DeviceInfo.startTime = 7;

		dao().logout(app, true);

		assertEquals("0", dao().loadAccounts(app).getJsonObject("13600000002").getString("isdefault"));
		assertEquals(0, DeviceInfo.startTime);
		// The first broadcast the application sent.
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(app.getString(R.string.action_log_out), sent.getAction());
		assertTrue(sent.hasExtra("from"));
	}
}

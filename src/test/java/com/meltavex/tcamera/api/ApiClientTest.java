/*
 * Runs ApiClient calls end to end against the stub server that the StubLogin rule starts for each
 * test. It checks both the JSON replies and the global login state the calls leave in DeviceInfo,
 * ApiClient.sessionKey, AppUtils' common extras and the AccountDao store. Replies arrive on other
 * threads, so Result and Login turn callbacks into latches that the test thread waits on for up to
 * 20 seconds. registerAndLogin is the shared setup (verify code, register, log in), and
 * UploadClientTest reuses it together with Result.
 */
package com.meltavex.tcamera.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.meltavex.stubserver.StubServer;
import com.meltavex.tcamera.android.StubLogin;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.dao.AccountDao;
import com.meltavex.tcamera.android.listener.ProgressListener;
import com.meltavex.tcamera.android.publisher.ProductInfo;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.api.http.HttpResponseHandler;
import com.meltavex.tcamera.utils.json.JsonArray;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ApiClient's jobs against the server replacement: accounts, the sticker catalogue, uploads to the profile. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

	/**
	 * This class is public so other test classes can wait on ApiClient replies. The latch opens
	 * once, on the first reply.
	 */
	public static class Result implements ResultCallback {
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Written on the reply thread and read by the test thread only after the latch opens.
		 */
		volatile JsonValue value;

		@Override
		public void onResult(RequestContext requestCtx, JsonValue jsonValue) {
			value = jsonValue;
			done.countDown();
		}

		public JsonObject await() throws InterruptedException {
			assertTrue("no reply", done.await(20, TimeUnit.SECONDS));
			// A reply that is not a JSON object fails here with its text as the message, instead
			// of failing later with a ClassCastException.
			assertTrue(String.valueOf(value), value instanceof JsonObject);
			return (JsonObject) value;
		}
	}

	/**
	 * Either onFinish or onError opens the latch, so callers read finished and errorCode after
	 * await to learn which one ran.
	 */
	static class Login implements ProgressListener {
		final CountDownLatch done = new CountDownLatch(1);
		volatile boolean finished;
		/**
		 * Stays 0 unless onError ran.
		 */
		volatile long errorCode;

		public void onStart() {
		}

		public void onProgress(long progress, String fullHash, String path) {
		}

		public void onFinish() {
			finished = true;
			done.countDown();
		}

		public void onError(long code, String msg, String clickUrl) {
			errorCode = code;
			done.countDown();
		}

		void await() throws InterruptedException {
			assertTrue("no login reply", done.await(20, TimeUnit.SECONDS));
		}
	}

	@Rule
	public final StubLogin stub = new StubLogin();

	/** Registers phone with the code the server sent, then logs in with the password as AccountLoginRequest does. */
	public static Login registerAndLogin(StubServer server, String phone, String password) throws Exception {
		Result code = new Result();
		ApiClient.getVerifyCode(phone, code);
		// The verify-code request must answer result 1 before registering is tried.
		assertEquals(1L, code.await().getLong("result"));
		Result registered = new Result();
		// Registration always uses "secret-pw", whatever password is passed in, so any other
		// password makes the login below fail; wrongPasswordReportsTheServerError relies on this.
		ApiClient.registerWithVerifyCode(phone, server.verifyCodeFor(phone), "secret-pw", registered, null, false, 0);
		assertTrue(registered.await().getLong("uid") > 0);
		Login login = new Login();
		DeviceInfo.account = phone;
		DeviceInfo.password = password;
		ApiClient.login(phone, password, 0, "", null, TCameraApplication.getInstance(), login);
		// Only waits for the outcome and asserts nothing, so each caller decides whether success
		// or an error code is expected.
		login.await();
		return login;
	}

	@Test
	public void loginFillsTheAccountThatTheAppPassesOn() throws Exception {
		Login login = registerAndLogin(stub.server, "13800000001", "secret-pw");
		assertTrue(login.finished);

		Result info = new Result();
		ApiClient.getIndividualInfo(info);
		JsonObject profile = info.await();
		// After login, DeviceInfo.startTime must hold the profile's uid and DeviceInfo.lastTag its
		// head URL.
		assertEquals(DeviceInfo.startTime, profile.getLong("uid"));
		assertEquals(profile.getString("head_url"), DeviceInfo.lastTag);
		Intent extras = new Intent();
		AppUtils.putCommonExtras(extras);
		assertEquals(profile.getString("user_name"), extras.getStringExtra("user_name"));
		assertFalse(extras.getStringExtra("ticket").isEmpty());
		assertFalse(extras.getStringExtra("uniq_key").isEmpty());
		assertEquals(ApiClient.sessionKey, extras.getStringExtra("session_key"));
		// Saved accounts are keyed by phone number and hold the session key and head URL from this
		// login.
		JsonObject saved = new AccountDao().loadAccounts(TCameraApplication.getInstance()).getJsonObject("13800000001");
		assertEquals(ApiClient.sessionKey, saved.getString("sessionkey"));
		assertEquals(profile.getString("head_url"), saved.getString("head_url"));
	}

	@Test
	public void thirdPartyLoginKeepsTheThirdPartyHeadAndName() throws Exception {
		// Preset third-party head and nickname; after login these must win over the server
		// profile's values, as the asserts below check.
		PreferenceStore.getInstance().setThirdHeadUrl("http://127.0.0.1/wx-head.png");
		PreferenceStore.getInstance().setThirdNikeName("WxNick");
		Login login = new Login();
		ApiClient.loginThirdParty(login, false, "wx-user-1", 1, "wx-token", TCameraApplication.getInstance());
		login.await();

		assertTrue(login.finished);
		assertEquals("http://127.0.0.1/wx-head.png", DeviceInfo.lastTag);
		Intent extras = new Intent();
		AppUtils.putCommonExtras(extras);
		assertEquals("WxNick", extras.getStringExtra("user_name"));
		Result info = new Result();
		ApiClient.getIndividualInfo(info);
		// The profile uid must still match DeviceInfo.startTime after a third-party login.
		assertEquals(DeviceInfo.startTime, info.await().getLong("uid"));
	}

	@Test
	public void wrongPasswordReportsTheServerError() throws Exception {
		Login login = registerAndLogin(stub.server, "13800000002", "not-the-password");

		assertFalse(login.finished);
		// The server's own error code reaches onError unchanged.
		assertEquals(10002L, login.errorCode);
		// A failed login leaves no session key behind.
		assertTrue(ApiClient.sessionKey == null || ApiClient.sessionKey.isEmpty());
	}

	@Test
	public void stickerCatalogueComesInOneBatch() throws Exception {
		Result categories = new Result();
		Result groups = new Result();
		Result charts = new Result();
		// Each getter returns its RequestContext, and batchRun sends all three together while each
		// reply still goes to its own Result.
		ApiClient.batchRun(new RequestContext[] {ApiClient.getCategoryList(true, categories),
				ApiClient.getChartListByCategory(true, 1, 10, 1L, 2, groups),
				ApiClient.getChartListByGroup(true, 101L, 0, 10, charts)});

		JsonArray categoryList = categories.await().getJsonArray("chart_categoryInfo_list");
		// Two categories, the first named Cute, are what the stub server's catalogue data holds.
		assertEquals(2, categoryList.size());
		assertEquals("Cute", ((JsonObject) categoryList.get(0)).getString("category_name"));
		JsonObject firstGroup = (JsonObject) groups.await().getJsonArray("chart_group_extInfo_list").get(0);
		assertEquals(101L, firstGroup.getJsonObject("group_info").getLong("id"));
		JsonObject chart = (JsonObject) charts.await().getJsonArray("photo_chart_list").get(0);
		assertEquals(1001L, chart.getLong("id"));
	}

	@Test
	public void cameraStickersComeFromTheTestApiUrl() throws Exception {
		Result groups = new Result();
		ApiClient.getDynamicGroupList(10, 0, false, groups);
		JsonObject group = (JsonObject) groups.await().getJsonArray("list").get(0);
		assertEquals(201L, group.getLong("groupId"));

		Result stickers = new Result();
		ApiClient.getDynamicChartByGroup(201L, 10, 0, false, stickers);
		JsonArray list = stickers.await().getJsonArray("list");
		assertTrue(list.size() > 0);
		// The check looks for .zip anywhere in the first entry's JSON text.
		assertTrue(list.get(0).toJsonString(), list.get(0).toJsonString().contains(".zip"));
	}

	@Test
	public void uploadedPhotoAndHeadShowOnTheProfile() throws Exception {
		// The uploads below need a logged-in session.
		registerAndLogin(stub.server, "13800000003", "secret-pw");
		byte[] png = Files.readAllBytes(new File("stubs/server-data/stickers/1001.png").toPath());

		Result uploaded = new Result();
		// This photo upload goes through the HttpResponseHandler queue as a ProductInfo item, and
		// its request and callback are set before enqueue.
		ProductInfo item = ApiClient.newUploadPhotoRequest(77L);
		item.setRequest(ApiClient.buildPhotoUploadRequest(1L, 77L, 1, png, "-1", 1));
		item.setCallback(uploaded);
		HttpResponseHandler.getInstance().enqueue(item);
		long photoId = uploaded.await().getLong("photo_id");
		Result head = new Result();
		ApiClient.uploadHead(png, 1, "st", "", head, 0);
		String headUrl = head.await().getString("head_url");

		Result listed = new Result();
		ApiClient.getPhotosAndShortVideo(listed, 0, 0, 20);
		// The just-uploaded photo must come first in the list.
		JsonObject first = (JsonObject) listed.await().getJsonArray("list").get(0);
		assertEquals(photoId, first.getJsonObject("photo").getLong("id"));
		Result info = new Result();
		ApiClient.getIndividualInfo(info);
		assertEquals(headUrl, info.await().getString("head_url"));
	}

	@Test
	public void unreachableServerGivesTheNetworkError() throws Exception {
		// baseUrl is pointed at a path under the upload URL. The failing request must come back as
		// a reply with error_code -99, not as an exception.
		ApiClient.baseUrl = stub.server.getUploadUrl() + "/nothing";
		Result result = new Result();
		ApiClient.getDiscoveryList(result);

		assertEquals(-99L, result.await().getLong("error_code"));
	}
}

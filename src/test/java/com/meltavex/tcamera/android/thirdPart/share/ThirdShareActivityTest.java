/*
 * Runs ThirdShareActivity for three share types against the StubLogin server. open() calls
 * startShareActivity, takes the intent Robolectric recorded, and builds the activity from that
 * intent. Type 1 logs in through QQ and then shares. Type 3, without a login, starts the WeChat
 * sign-in. Type 4, after a login, sends a message intent that WXEntryActivity handles.
 */
package com.meltavex.tcamera.android.thirdPart.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.StubLogin;
import com.meltavex.tcamera.android.thirdPart.share.wechat.WxShareHelper;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.android.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThirdShareActivityTest {

	@Rule
	public final StubLogin stub = new StubLogin();

	@Before
	public void setUp() throws Exception {
		// The WeChat helper keeps the API of the first application it saw; each test has its own.
		for (String name : new String[] {"instance", "api"}) {
			// Both fields are static, so set(null, null) clears them on the class rather than on
			// an instance.
			Field field = WxShareHelper.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	private ThirdShareActivity open(int type, String thumbUrl) {
		// startShareActivity only records a start intent in Robolectric. The arguments other than
		// type and thumbUrl are the same for every test.
		ThirdShareActivity.startShareActivity(RuntimeEnvironment.getApplication(), type, 2, false,
				thumbUrl, "title", "desc", "", 2, "");
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Building the activity from the recorded intent gives it the same extras a real launch
		// would carry.
		return Robolectric.buildActivity(ThirdShareActivity.class, intent).setup().get();
	}

	@Test
	public void qqShareLogsInWithQqFirstThenShares() throws Exception {
		final ThirdShareActivity activity = open(1, "http://127.0.0.1/p.jpg");
		// The QQ login and the share run asynchronously, and the activity finishes only at the
		// end. Polling until it is finishing waits for the whole flow.
		StubLogin.await(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		// After the flow the app counts as logged in, DeviceInfo.lastUrl holds the string the test
		// expects, and the success toast is shown.
		assertTrue(AppUtils.isLoggedIn(activity));
		assertEquals("QQ user", DeviceInfo.lastUrl);
		assertEquals(activity.getString(R.string.share_to_third_succes), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weChatShareAsksWeChatToSignInFirst() {
		ThirdShareActivity activity = open(3, "http://127.0.0.1/p.jpg");
		// With no login, the next started activity targets the WeChat entry class under the app's
		// package name. Resolving that intent shows it is an alias whose target is
		// WXEntryActivity.
		Intent auth = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(activity.getPackageName() + ".wxapi.WXEntryActivity", auth.getComponent().getClassName());
		assertEquals(WXEntryActivity.class.getName(),
				activity.getPackageManager().resolveActivity(auth, 0).activityInfo.targetActivity);
		// The intent carries the WeChat auth command, and the share screen stays open waiting for
		// the answer.
		assertEquals(ConstantsAPI.COMMAND_SENDAUTH, auth.getIntExtra("_wxapi_command_type", 0));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void loggedInWeChatMomentsShareSendsTheImage() throws Exception {
		// Logging in first skips the auth step. The thumbnail URL points at the stub server, so
		// the image can be downloaded.
		stub.login("qq-share-user");
		ThirdShareActivity activity = open(4, "http://127.0.0.1:" + stub.server.getPort() + "/files/stickers/1001.png");
		// The activity finishes right away while the send continues, so the test polls for the
		// outgoing intent.
		assertTrue(activity.isFinishing());
		final Intent[] sent = new Intent[1];
		StubLogin.await(new Callable<Boolean>() {
			public Boolean call() {
				sent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return sent[0] != null;
			}
		});
		// The outgoing intent is a send-message command, not an auth request.
		assertEquals(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, sent[0].getIntExtra("_wxapi_command_type", 0));
		// The intent is aimed directly at WXEntryActivity so Robolectric can build it there. That
		// activity finishes once it has handled the intent.
		sent[0].setClass(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, sent[0]).setup().get().isFinishing());
	}
}

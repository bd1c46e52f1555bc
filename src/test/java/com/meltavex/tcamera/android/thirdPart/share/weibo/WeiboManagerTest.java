/*
 * Logs in through WeiboManager with a recording LoginCallback. It then checks that TokenStore
 * keeps the token and that PreferenceStore keeps the user's screen name. Result stores only the
 * completion Bundle and the User and ignores cancel and error, so a failed login leaves a null
 * field behind.
 */
package com.meltavex.tcamera.android.thirdPart.share.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.openapi.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WeiboManagerTest {

	/**
	 * onCancel and onError do nothing, so a failure surfaces only as a null completed or user
	 * field.
	 */
	static class Result implements LoginCallback {
		Bundle completed;
		User user;

		public void onCancel() {
		}

		public void onComplete(Bundle bundle) {
			completed = bundle;
		}

		public void onUserInfo(User user) {
			this.user = user;
		}

		public void onError(WeiboException error) {
		}
	}

	@Test
	public void loginKeepsTheTokenAndReportsTheUser() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Result result = new Result();
		WeiboManager.getInstance(activity).login(activity, result, null, true);
		// The looper is idled twice, so work posted during the first pass also runs before the
		// checks.
		ShadowLooper.idleMainLooper();
		ShadowLooper.idleMainLooper();

		// Both callbacks must have run: the completion that carries the token fields, and the user
		// info.
		assertNotNull(result.completed);
		assertNotNull(result.user);
		Oauth2AccessToken token = TokenStore.readAccessToken(TCameraApplication.getAppContext());
		// The stored token matches the uid and access_token of the completion Bundle and counts as
		// a valid session.
		assertEquals(result.completed.getString("uid"), token.getUid());
		assertEquals(result.completed.getString("access_token"), token.getToken());
		assertTrue(token.isSessionValid());
		// The user's screen name is saved as the third-party nickname.
		assertEquals(result.user.screen_name, PreferenceStore.getInstance().getThirdNikeName());
	}
}

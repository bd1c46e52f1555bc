/*
 * Checks that NotificationHelper.dispatch turns a PushMessage into a notification under id
 * R.string.app_name. The PendingIntent of that notification starts the page tied to each
 * PushAction, either alone or behind the home screen.
 */
package com.meltavex.tcamera.android.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.achievement.CardAchievementFragment;
import com.meltavex.tcamera.android.base.activity.TerminalActivity;
import com.meltavex.tcamera.android.profile.ProfileMainFragment;
import com.meltavex.tcamera.android.ui.desktop.HomepageActivity;
import com.meltavex.tcamera.android.webview.CommonWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

	/**
	 * Sets text and content to the same string, dispatches, and checks that the notification shows
	 * it. It returns the intents saved in contentIntent, first one at the bottom of the stack.
	 */
	private Intent[] dispatch(PushAction action, String text, String url) {
		PushMessage pm = new PushMessage();
		pm.action = action;
		pm.text = text;
		pm.content = text;
		pm.url = url;
		NotificationHelper.getInstance().dispatch(pm);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(R.string.app_name);
		assertEquals(text, String.valueOf(shadowOf(n).getContentText()));
		return shadowOf(n.contentIntent).getSavedIntents();
	}

	@Test
	public void eachActionOpensItsPage() {
		// The H5 action opens one web view with the URL passed in the url extra.
		Intent[] web = dispatch(PushAction.ACTION_TO_H5, "news", "http://127.0.0.1/page");
		assertEquals(CommonWebViewActivity.class.getName(), web[0].getComponent().getClassName());
		assertEquals("http://127.0.0.1/page", web[0].getStringExtra("url"));

		String failed = RuntimeEnvironment.getApplication().getString(R.string.upload_failure);
		// The profile action stacks HomepageActivity under a TerminalActivity hosting
		// ProfileMainFragment. With the upload-failure text, the status extra is "false".
		Intent[] profile = dispatch(PushAction.ACTION_PROFILE, failed, null);
		assertEquals(HomepageActivity.class.getName(), profile[0].getComponent().getClassName());
		assertEquals(TerminalActivity.class.getName(), profile[1].getComponent().getClassName());
		assertEquals(ProfileMainFragment.class.getName(), profile[1].getStringExtra("arg_fragment_class_name"));
		assertEquals("false", profile[1].getStringExtra("status"));

		// The card list also comes second, hosted as CardAchievementFragment.
		Intent[] cards = dispatch(PushAction.ACTION_CARD_LIST, "cards", null);
		assertEquals(CardAchievementFragment.class.getName(), cards[1].getStringExtra("arg_fragment_class_name"));

		// The local action opens the home screen first.
		Intent[] home = dispatch(PushAction.ACTION_LOCAL, "come back", null);
		assertEquals(HomepageActivity.class.getName(), home[0].getComponent().getClassName());
	}
}

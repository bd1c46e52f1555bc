/*
 * Checks that LocalNotificationReceiver posts a reminder whose text cycles through MESSAGES on
 * each run, and that it posts nothing once PreferenceStore marks the app as activated.
 */
package com.meltavex.tcamera.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.setting.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Runs the receiver once and returns the text of the notification posted under id
	 * R.string.app_name, or null if there is none.
	 */
	private String receive() {
		new LocalNotificationReceiver().onReceive(app, new Intent());
		Notification n = shadowOf(nm).getNotification(R.string.app_name);
		return n == null ? null : String.valueOf(shadowOf(n).getContentText());
	}

	@Test
	public void remindersRotateUntilTheAppIsActivated() {
		// Each run moves on one message, so the first two runs give MESSAGES[0] and then
		// MESSAGES[1].
		assertEquals(LocalNotificationReceiver.MESSAGES[0], receive());
		assertEquals(LocalNotificationReceiver.MESSAGES[1], receive());

		// Clearing first means the empty check below can only pass if the activated run posted
		// nothing new.
		nm.cancelAll();
		PreferenceStore.getInstance().setHasActivated(true);
		receive();
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}
}

/*
 * Checks that GetPushReceiver fetches pushes from the StubLogin server and posts one notification
 * per push, each opening the page that the push names. The poll helper starts the receiver and
 * waits for a notification with the given text.
 */
package com.meltavex.tcamera.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.meltavex.tcamera.android.StubLogin;
import com.meltavex.tcamera.android.publisher.camera.CameraActivity;
import com.meltavex.tcamera.android.publisher.photo.stamp.StampLibActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push poll: each push of the server becomes a notification that opens its page. */
@RunWith(RobolectricTestRunner.class)
public class GetPushReceiverTest {

	@Rule
	public final StubLogin stub = new StubLogin();

	/** Polls once and gives the last intent that the notification with this text opens. */
	static Intent poll(String text) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new GetPushReceiver().onReceive(app, new Intent());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 200; i++) {
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				if (text.equals(String.valueOf(shadowOf(n).getContentText()))) {
					Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
					// The last saved intent is the page itself. Any earlier ones sit beneath it in
					// the stack.
					return intents[intents.length - 1];
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void eachPushOpensItsPage() throws Exception {
		// The mall push opens StampLibActivity with no group.
		Intent shop = poll("New stickers in the mall");
		assertNotNull(shop);
		assertEquals(StampLibActivity.class.getName(), shop.getComponent().getClassName());

		Intent group = poll("Try the party stickers");
		assertEquals(StampLibActivity.class.getName(), group.getComponent().getClassName());
		// The group push also opens StampLibActivity, with from_code 3 and group 103.
		assertEquals(3, group.getIntExtra("from_code", 0));
		assertEquals(103L, group.getLongExtra("value_group_id", 0));

		Intent camera = poll("A new camera sticker");
		// The camera-sticker push opens CameraActivity with group 201 and item 2001.
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		assertEquals(201L, camera.getLongExtra("from_push_dys_group_id", 0));
		assertEquals(2001L, camera.getLongExtra("from_push_dys_chird_id", 0));
	}
}

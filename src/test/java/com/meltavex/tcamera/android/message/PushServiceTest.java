/*
 * Checks under Robolectric that starting the application has already asked for PushService. It
 * also checks that creating the service schedules three alarms, each repeating once a day and
 * aimed at GetPushReceiver, and that destroying the service leads to a new start request for it.
 */
package com.meltavex.tcamera.android.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	@Test
	public void launchStartsPollingThreeTimesADayAndItComesBackWhenStopped() {
		Application app = RuntimeEnvironment.getApplication();
		// The start request made while the application launched is still queued on the shadow
		// application, so it is read before anything else starts a service.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), started.getComponent().getClassName());
		PushService service = Robolectric.buildService(PushService.class, started).create().get();

		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		assertEquals(3, scheduled.size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
			assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
			assertEquals(GetPushReceiver.class.getName(),
					shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		}

		service.onDestroy();
		// Runs whatever onDestroy left queued on the main looper before the queue of started
		// services is read again.
		shadowOf(Looper.getMainLooper()).idle();
		Intent restarted = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), restarted.getComponent().getClassName());
	}
}

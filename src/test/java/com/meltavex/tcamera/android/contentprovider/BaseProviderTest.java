/*
 * Checks the per-user tables through their content provider. DeviceInfo.startTime decides which
 * rows are reached: with 42 a row written is found again, under 43 that row is not visible, and
 * with 0 inserts return null. tearDown puts the static back to 0 so a later test does not start as
 * a signed-in user.
 */
package com.meltavex.tcamera.android.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.net.Uri;

import com.meltavex.tcamera.android.db.CareAchievementTable;
import com.meltavex.tcamera.android.db.QueueVideoItemTable;
import com.meltavex.tcamera.android.db.VideoPathItemTable;
import com.meltavex.tcamera.android.queue.ImageQueueTable;
import com.meltavex.tcamera.android.queue.QueueGroupTable;
import com.meltavex.tcamera.android.utils.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseProviderTest {

	@After
	public void tearDown() {
		DeviceInfo.startTime = 0;
	}

	@Test
	public void eachTableOfTheUserTakesInsertQueryUpdateDelete() {
		// The round trip below runs with startTime 42.
		DeviceInfo.startTime = 42;
		ProviderRoundTrip.check(CareAchievementTable.getInstance(), "card_id");
		ProviderRoundTrip.check(QueueGroupTable.getInstance(), "groupId");
		ProviderRoundTrip.check(ImageQueueTable.getInstance(), "requestId");
		ProviderRoundTrip.check(QueueVideoItemTable.getInstance(), "time");
		ProviderRoundTrip.check(VideoPathItemTable.getInstance(), "videoId");
	}

	@Test
	public void eachUserHasADatabaseOfItsOwn() {
		DeviceInfo.startTime = 42;
		ContentValues values = new ContentValues();
		values.put("card_id", 1);
		Uri cards = CareAchievementTable.getInstance().getContentUri();
		RuntimeEnvironment.getApplication().getContentResolver().insert(cards, values);

		// Under 43 the row written under 42 is not visible; switching back to 42 finds it again.
		DeviceInfo.startTime = 43;
		assertEquals(0, ProviderRoundTrip.count(RuntimeEnvironment.getApplication().getContentResolver(), cards, "card_id", "1"));
		DeviceInfo.startTime = 42;
		assertEquals(1, ProviderRoundTrip.count(RuntimeEnvironment.getApplication().getContentResolver(), cards, "card_id", "1"));
	}

	@Test
	public void nothingIsStoredBeforeSignIn() {
		// With 0 the provider returns no URI for the insert.
		DeviceInfo.startTime = 0;
		ContentValues values = new ContentValues();
		values.put("card_id", 1);
		assertNull(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(CareAchievementTable.getInstance().getContentUri(), values));
	}
}

/*
 * Round-trips one GroupRequestModel through QueueGroupDao: insert it, read everything back with
 * queryAll, and delete it by its start time. The static DeviceInfo.startTime is set before the
 * model is built and restored to 0 after the test.
 */
package com.meltavex.tcamera.android.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meltavex.tcamera.android.utils.DeviceInfo;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QueueGroupDaoTest {

	@After
	public void tearDown() {
		// Restores the static value so tests that run later start from 0.
		DeviceInfo.startTime = 0;
	}

	@Test
	public void storedGroupComesBackUntilDeleted() {
		Application app = RuntimeEnvironment.getApplication();
		DeviceInfo.startTime = 42;
		QueueGroupDao dao = new QueueGroupDao();
		// The first argument, 2, comes back as the created count, and "album" comes back as the
		// title.
		GroupRequestModel group = new GroupRequestModel(2, 1, "album", "", "", 0);
		dao.insertGroup(group, app);

		Vector all = dao.queryAll(app);
		assertEquals(1, all.size());
		GroupRequestModel back = (GroupRequestModel) all.get(0);
		// The start time survives the round trip unchanged and is the key passed to deleteGroup
		// below.
		assertEquals(group.getStartTime(), back.getStartTime());
		assertEquals("album", back.getTitle());
		assertEquals(2, back.getCreatedCount());

		dao.deleteGroup(app, group.getStartTime());
		// After the only group is deleted, queryAll returns an empty Vector, not null.
		assertTrue(dao.queryAll(app).isEmpty());
	}
}

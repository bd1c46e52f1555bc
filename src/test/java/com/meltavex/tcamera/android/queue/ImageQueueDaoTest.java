/*
 * Stores one BinaryRecord through ImageQueueDao in the Robolectric application's database, loads
 * it back by request id, and checks that deleting its group clears its data.
 */
package com.meltavex.tcamera.android.queue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.meltavex.tcamera.android.db.BinaryRecord;
import com.meltavex.tcamera.android.utils.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageQueueDaoTest {

	@After
	public void tearDown() {
		// DeviceInfo.startTime is static, so it is set back to 0 and later tests do not see this
		// test's 42.
		DeviceInfo.startTime = 0;
	}

	@Test
	public void imageOfARequestIsKeptUntilItsGroupIsDropped() {
		Application app = RuntimeEnvironment.getApplication();
		// The static start time is given a non-zero value before the DAO is used.
		DeviceInfo.startTime = 42;
		ImageQueueDao dao = new ImageQueueDao();
		BinaryRecord record = new BinaryRecord();
		// Row id 5 is passed again later as the group id to deleteByGroupId. Time 9 is used as the
		// request id for loading.
		record.setRowId(5);
		record.setTime(9);
		record.setData(new byte[] {1, 2, 3});
		dao.saveImageData(record, app);

		// Loading by request id 9 finds the record saved with time 9 and returns its row id and
		// bytes.
		BinaryRecord back = dao.loadByRequestId(app, 9);
		assertEquals(5, back.getRowId());
		assertArrayEquals(new byte[] {1, 2, 3}, back.getData());

		dao.deleteByGroupId(app, 5);
		// After the group is deleted, the load still returns a record object, but its data is
		// null.
		assertNull(dao.loadByRequestId(app, 9).getData());
	}
}

/*
 * Checks that VideoUploadDao writes an upload record into the queue table, that the status and
 * video-id updates reach that same row, and that deleting by the record's id empties the table.
 */
package com.meltavex.tcamera.android.dao;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import com.meltavex.tcamera.android.db.QueueVideoItemTable;
import com.meltavex.tcamera.android.upload.VideoUploadRecord;
import com.meltavex.tcamera.android.utils.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoUploadDaoTest {

	/**
	 * DeviceInfo.startTime is static, so the 42 set by the test would carry into later tests in
	 * the same JVM without this reset.
	 */
	@After
	public void tearDown() {
		DeviceInfo.startTime = 0;
	}

	@Test
	public void updatesReachTheRowOfTheRecord() {
		Application app = RuntimeEnvironment.getApplication();
		// The record is inserted while DeviceInfo.startTime is 42, not 0.
		DeviceInfo.startTime = 42;
		VideoUploadRecord record = new VideoUploadRecord();
		record.id = 9001;
		record.videoPath = "/sdcard/v.mp4";
		VideoUploadDao dao = new VideoUploadDao();
		dao.insert(record, app);

		// Both updates find the row by record.id. The query below checks that they changed only
		// status and videoId and left videoPath as inserted.
		dao.updateStatus(record.id, 7, app);
		dao.updateVideoId(record.id, "vid", app);
		// Columns are read by position, so indices 0, 1 and 2 follow this projection's order.
		Cursor c = app.getContentResolver().query(QueueVideoItemTable.getInstance().getContentUri(),
				new String[] {"status", "videoId", "videoPath"}, null, null, null);
		c.moveToFirst();
		assertEquals(7, c.getInt(0));
		assertEquals("vid", c.getString(1));
		assertEquals("/sdcard/v.mp4", c.getString(2));
		c.close();

		// The method is called deleteByTime but is given record.id, and it must remove the only
		// row, leaving a count of 0.
		dao.deleteByTime(record.id, app);
		c = app.getContentResolver().query(QueueVideoItemTable.getInstance().getContentUri(), null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}
}

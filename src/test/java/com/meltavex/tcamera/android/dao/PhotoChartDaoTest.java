/*
 * Checks that PhotoChartDao keeps one cached list string per group. A second update for the same
 * group overwrites the first instead of adding a row.
 */
package com.meltavex.tcamera.android.dao;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import com.meltavex.tcamera.android.db.DystickerJsonTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoChartDaoTest {

	@Test
	public void cachedListOfAGroupIsInsertedThenUpdated() {
		Application app = RuntimeEnvironment.getApplication();
		PhotoChartDao dao = new PhotoChartDao();
		// The first call inserts the row for group "201". The second call, with the same type and
		// group, must update that row.
		dao.updatePhotoChartList(app, "dysticker", "201", "[1]");
		dao.updatePhotoChartList(app, "dysticker", "201", "[1,2]");

		// The read takes only the group id, with no type.
		assertEquals("[1,2]", dao.getPhotoChartList(app, "201"));
		// Querying DystickerJsonTable straight through the content resolver shows how many rows
		// the two updates left.
		Cursor c = app.getContentResolver().query(DystickerJsonTable.getInstance().getContentUri(), null, null, null, null);
		assertEquals(1, c.getCount());
		c.close();
	}
}

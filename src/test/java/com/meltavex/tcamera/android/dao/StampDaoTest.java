/*
 * Checks StampDao's queries over stamps that belong to groups. The helper stores a stamp and can
 * leave its image missing on disk. The tests then check which stamps each query returns, which
 * rows drop out because they have no file, and how a use moves a stamp and its group's default
 * into the recent list.
 */
package com.meltavex.tcamera.android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StampDaoTest {

	/**
	 * Both fields are set again for each test instance, so every test inserts into the app that
	 * Robolectric gives that test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final StampDao dao = new StampDao();

	/**
	 * Inserts one stamp. serverTime holds the group number (0 in the tests means no group),
	 * category 1 marks the group's default stamp, and the png under filesDir is created only when
	 * fileThere is true.
	 */
	private Stamp stamp(String id, long group, boolean groupDefault, boolean fileThere) throws Exception {
		Stamp stamp = new Stamp();
		stamp.stampId = id;
		stamp.serverTime = group;
		stamp.category = groupDefault ? 1 : 0;
		File file = new File(app.getFilesDir(), id + ".png");
		if (fileThere) {
			file.createNewFile();
		}
		stamp.localPath = file.getPath();
		dao.insert(app, stamp);
		return stamp;
	}

	private static List<String> ids(List<Stamp> stamps) {
		List<String> ids = new ArrayList<String>();
		for (Stamp s : stamps) {
			ids.add(s.stampId);
		}
		return ids;
	}

	@Test
	public void downloadedStampsAreListedAndRowsWithoutFilesDropped() throws Exception {
		// Group 7 holds a (default), b and gone (no file). single has group 0.
		stamp("a", 7, true, true);
		stamp("b", 7, false, true);
		stamp("gone", 7, false, false);
		stamp("single", 0, false, true);

		// gone is left out of group 7 because its file is missing, so only a and b remain.
		assertEquals(2, dao.getByGroup(app, 7).size());
		// Looking gone up by its path returns null, so the row without a file is not found.
		assertNull(dao.getByLocalPath(app, new File(app.getFilesDir(), "gone.png").getPath()));
		// The shelf holds the default of group 7 and the ungrouped stamp. b is not a default, so
		// it is absent, and gone has no file.
		List<String> shelf = ids(dao.getAllStamps(app));
		assertEquals(2, shelf.size());
		assertEquals(true, shelf.contains("a") && shelf.contains("single"));
	}

	@Test
	public void usedStampAndItsGroupMoveToRecent() throws Exception {
		stamp("a", 7, true, true);
		Stamp used = stamp("b", 7, false, true);
		stamp("other", 8, false, true);
		used.stampName = "renamed";
		// The renamed stamp is written back before its use is recorded. The check below reads the
		// name through getByLocalPath.
		dao.update(app, used);

		// Recording the use of b brings in a as well, since a is its group's default. other, from
		// group 8, was never used and stays out.
		dao.updateInsertTime(app, used);

		List<Stamp> recent = dao.getRecent(app);
		assertEquals(2, recent.size());
		assertEquals(true, ids(recent).contains("a") && ids(recent).contains("b"));
		assertEquals("renamed", dao.getByLocalPath(app, used.localPath).stampName);
	}
}

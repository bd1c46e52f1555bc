/*
 * Checks that StampJsonDao keeps only the latest JSON string for a business type, with the DAO
 * taken from DaoFactory.
 */
package com.meltavex.tcamera.android.dao;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StampJsonDaoTest {

	@Test
	public void cachedJsonOfABusinessTypeIsReplaced() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The factory hands back the DAO for STAMP_JSON. The cast fails if it returns another
		// type.
		StampJsonDao dao = (StampJsonDao) DaoFactory.getInstance().getDao(DaoType.STAMP_JSON);
		dao.insert(app, "category", "[1]");
		dao.insert(app, "category", "[2]");

		// The second insert for "category" replaces the first, so a read gives "[2]".
		assertEquals("[2]", dao.getPhotoChartList(app, "category"));
	}
}

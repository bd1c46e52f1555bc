/*
 * Checks that DystickerChirdDao lists a stored camera sticker only while its zip file exists, and
 * forgets it after deletion. Two rows go in, but only one has a file on disk.
 */
package com.meltavex.tcamera.android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DystickerChirdDaoTest {

	@Test
	public void downloadedCameraStickersAreListedUntilDeleted() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DystickerChirdDao dao = new DystickerChirdDao();
		for (long id = 2001; id <= 2002; id++) {
			DystickerChirdInfo info = new DystickerChirdInfo();
			info.chartId = id;
			info.groupId = 201;
			File zip = new File(app.getFilesDir(), id + ".zip");
			// Only 2001 gets a real file. 2002 keeps a path to a file that never exists.
			if (id == 2001) {
				zip.createNewFile();
			}
			info.zipPath = zip.getPath();
			dao.insert(app, info);
		}

		// Both rows were inserted, yet only 2001 comes back, so getAll drops rows whose zipPath
		// has no file.
		ArrayList<DystickerChirdInfo> all = dao.getAll(app);
		assertEquals(1, all.size());
		assertEquals(2001L, all.get(0).chartId);
		dao.deleteById(app, 2001L);
		// Once the last listed row is deleted, getAll gives null rather than an empty list.
		assertNull(dao.getAll(app));
	}
}

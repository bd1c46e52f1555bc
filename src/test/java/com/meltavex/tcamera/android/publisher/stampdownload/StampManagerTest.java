/*
 * Exercises StampManager's download of a stamp that is not stored yet, and its dispatch of a stamp
 * by status. Every listener call is recorded in calls, so each test compares the exact order of
 * events as a single string. The download test serves a generated PNG from a local HttpServer and
 * advances the Robolectric main looper until a callback arrives. It then checks the status, the
 * stored file and the StampDao row. The dispatch test walks statuses 1 to 3 and then the
 * count-limit case, which shows a toast instead of calling the listener.
 */
package com.meltavex.tcamera.android.publisher.stampdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.dao.StampDao;
import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;
import com.meltavex.tcamera.android.publisher.photo.stamp.StampSelectListener;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StampManagerTest {

	/**
	 * Each entry reads "<event> <stampId>", for example "chosen 7". JUnit creates a new instance
	 * for each test, so the list always starts empty.
	 */
	final List<String> calls = new ArrayList<String>();

	final StampSelectListener callback = new StampSelectListener() {
		@Override
		public void onStampClicked(Stamp stamp) {
			calls.add("clicked " + stamp.stampId);
		}

		@Override
		public void onStampCancelled(Stamp stamp) {
			calls.add("cancelled " + stamp.stampId);
		}

		@Override
		public void onStampChosen(Stamp stamp) {
			calls.add("chosen " + stamp.stampId);
		}
	};

	@Test
	public void aMissingStampIsDownloadedStoredAndChosen() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The bitmap is 8 by 6. Its width of 8 is checked again after the stored file is decoded,
		// which proves the served bytes were written to disk.
		Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 lets the system pick a free port, which is read back when the stamp URL is built.
		HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		files.createContext("/", exchange -> {
			// The content length is sent before the body and matches the PNG size exactly. Every
			// path gets the same image.
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		files.start();
		try {
			Stamp stamp = new Stamp();
			stamp.stampId = "7";
			stamp.stampName = "star";
			// The stamp starts at status 1 with no local path, and the download is expected to
			// move it to status 3.
			stamp.status = 1;
			stamp.mediumUrl = "http://127.0.0.1:" + files.getAddress().getPort() + "/star.png";
			StampManager.downloadStampIfMissing(stamp, null, callback);
			// The download finishes away from the test thread and its callback runs on the main
			// looper. Each round therefore sleeps and then advances the looper by 20 ms; without
			// idleFor the callback would never run. The loop gives up after 10 seconds.
			long end = System.currentTimeMillis() + 10000;
			while (calls.isEmpty() && System.currentTimeMillis() < end) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			}
			assertEquals("[chosen 7]", calls.toString());
			assertEquals(3, stamp.status);
			// The stamp's localPath must equal the path StampManager derives for it, and StampDao
			// must find a row for that path.
			String path = StampManager.getStampFilePath(stamp);
			assertEquals(path, stamp.localPath);
			assertEquals(8, BitmapFactory.decodeFile(path).getWidth());
			assertNotNull(new StampDao().getByLocalPath(RuntimeEnvironment.getApplication(), path));
		} finally {
			// The server is stopped even when an assertion fails, with no delay.
			files.stop(0);
		}
	}

	@Test
	public void aStampActionFollowsItsStatusUnlessItsCountIsUsedUp() {
		Stamp stamp = new Stamp();
		stamp.stampId = "8";
		// Status 1, 2 and 3 produce clicked, cancelled and chosen in that order, one call each.
		for (int status = 1; status <= 3; status++) {
			stamp.status = status;
			StampManager.dispatchStampAction(RuntimeEnvironment.getApplication(), stamp, callback);
		}
		assertEquals("[clicked 8, cancelled 8, chosen 8]", calls.toString());

		// With cropLeft at 1 and anchorX and anchorY both at 5, the test expects the count to be
		// used up. The listener gets no call and only the limit toast appears.
		stamp.cropLeft = 1;
		stamp.anchorX = 5;
		stamp.anchorY = 5;
		StampManager.dispatchStampAction(RuntimeEnvironment.getApplication(), stamp, callback);
		assertEquals(3, calls.size());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.stamp_count_limited_text),
				ShadowToast.getTextOfLatestToast());
		// Lowering anchorY to 4 lets the action through again. Status is still 3, so the stamp is
		// chosen.
		stamp.anchorY = 4;
		StampManager.dispatchStampAction(RuntimeEnvironment.getApplication(), stamp, callback);
		assertTrue(calls.get(3).startsWith("chosen"));
	}
}

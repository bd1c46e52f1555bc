/*
 * Drives one photo through PicturesUploadService against the stub server of a StubLogin rule and
 * checks both endings. On success it expects the upload-success notification, an update_listView
 * broadcast and a photo count of 1 from the server. With the API base URL pointed at a path that
 * does not exist, it expects the upload-failure notification and the same broadcast. Each test
 * first registers and logs in its own phone number, then builds and starts the service directly
 * with a photo copied into the cache directory. It then polls the notifications while idling the
 * main looper.
 */
package com.meltavex.tcamera.android.photo.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.StubLogin;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.ApiClientTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The profile's photo upload: PicturesUploadService -> PhotoUploader -> the send queue -> the server. */
@RunWith(RobolectricTestRunner.class)
public class PicturesUploadServiceTest {

	@Rule
	public final StubLogin stub = new StubLogin();

	/**
	 * Scans every broadcast the application has sent so far, in any order, for one with this
	 * action.
	 */
	private boolean sawBroadcast(Application app, String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * String.valueOf turns a missing content text into "null" instead of throwing, so
	 * notifications without text simply do not match.
	 */
	private boolean notified(Application app, String text) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (text.equals(String.valueOf(shadowOf(n).getContentText()))) {
				return true;
			}
		}
		return false;
	}

	/** Picks one photo and hands it to the service as the profile's picker does. */
	private void uploadOnePhoto(Application app) throws Exception {
		// The nanoTime suffix gives every call its own file, so the copy below does not fail on a
		// file left behind by an earlier test.
		File photo = new File(app.getCacheDir(), "photo-" + System.nanoTime() + ".png");
		// The source path is relative to the working directory of the test run.
		Files.copy(new File("stubs/server-data/stickers/1001.png").toPath(), photo.toPath());
		PhotoInfoModel model = new PhotoInfoModel();
		model.originalPath = photo.getPath();
		model.displayPath = photo.getPath();
		ArrayList<PhotoInfoModel> photos = new ArrayList<PhotoInfoModel>();
		photos.add(model);
		Intent intent = new Intent(app, PicturesUploadService.class);
		AppUtils.prepareIntent(intent);
		intent.putParcelableArrayListExtra("photoList", photos);
		// Creates the service and delivers the intent once, with no flags and start id 1.
		Robolectric.buildService(PicturesUploadService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * Polls up to 400 times with 50 ms sleeps, about 20 seconds, idling the main looper each round
	 * so work posted there runs. The final check gives the result, so a notification that arrives
	 * during the last sleep still counts.
	 */
	private boolean awaitNotification(Application app, String text) throws Exception {
		for (int i = 0; i < 400 && !notified(app, text); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return notified(app, text);
	}

	@Test
	public void selectedPhotosReachTheProfile() throws Exception {
		ApiClientTest.registerAndLogin(stub.server, "13700000001", "secret-pw");
		Application app = RuntimeEnvironment.getApplication();
		uploadOnePhoto(app);

		assertTrue(awaitNotification(app, app.getString(R.string.upload_success)));
		assertTrue(sawBroadcast(app, "update_listView"));
		ApiClientTest.Result listed = new ApiClientTest.Result();
		// Asks the server for the first 20 entries of the logged-in user; photoWholeSize is the
		// total photo count it reports.
		ApiClient.getPhotosAndShortVideo(listed, 0, 0, 20);
		assertEquals(1L, listed.await().getLong("photoWholeSize"));
	}

	@Test
	public void anUnreachableServerEndsInTheFailureNotice() throws Exception {
		ApiClientTest.registerAndLogin(stub.server, "13700000002", "secret-pw");
		Application app = RuntimeEnvironment.getApplication();
		// Pointing the base URL at a path under the stub server that does not exist makes the
		// upload fail while the server itself stays up.
		ApiClient.baseUrl = stub.server.getUploadUrl() + "/nothing";
		uploadOnePhoto(app);

		assertTrue(awaitNotification(app, app.getString(R.string.upload_failure)));
		assertTrue(sawBroadcast(app, "update_listView"));
	}
}

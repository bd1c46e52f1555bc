/*
 * Tests the short-video upload queue end to end against the server held by the StubLogin rule.
 * uploadVideo writes a 3000-byte file to the cache, enqueues it through VideoQueue and can set a
 * cover path on the queued record. It then pumps the main looper and keeps requesting the
 * profile's photos and videos until the listing reports a non-zero videoWholeSize. The tests check
 * the listener's callbacks and that a cover yields a non-empty large thumbnail URL.
 */
package com.meltavex.tcamera.android.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.meltavex.tcamera.android.StubLogin;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.ApiClientTest;
import com.meltavex.tcamera.utils.json.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A short video from the result screen: token, upload to the upload host, and saved to the profile. */
@RunWith(RobolectricTestRunner.class)
public class VideoQueueTest {

	/**
	 * As a rule, the stub is started and stopped around each test and provides the server that
	 * accounts are registered on.
	 */
	@Rule
	public final StubLogin stub = new StubLogin();

	@After
	public void tearDown() {
		// The upload listener is set statically, so clearing it keeps one test's listener from
		// receiving another test's callbacks.
		VideoUploadManager.setUploadListener(null);
	}

	@Test
	public void recordedVideoIsUploadedAndSaved() throws Exception {
		ApiClientTest.registerAndLogin(stub.server, "13500000001", "secret-pw");
		// Slot 0 receives the video id on success and slot 1 the error message on failure.
		final String[] result = new String[2];
		VideoUploadManager.setUploadListener(new UploadListener() {
			public void onUploadComplete(String videoId, String token) {
				result[0] = videoId;
			}

			public void onUploadError(String errMsg) {
				result[1] = errMsg;
			}
		});

		// The new account's listing must report 1 after the single upload, with no error and a
		// video id delivered.
		assertEquals(1L, uploadVideo().getLong("videoWholeSize"));
		assertEquals(null, result[1]);
		assertNotNull(result[0]);
	}

	@Test
	public void aVideoWithACoverIsCommittedWithItsCover() throws Exception {
		ApiClientTest.registerAndLogin(stub.server, "13500000002", "secret-pw");
		JsonObject listed = uploadVideo("stubs/server-data/stickers/1001.png");
		JsonObject video = ((JsonObject) listed.getArray("list").get(0)).getJsonObject("shortVideo");
		assertNotEquals("", video.getString("largeThumbUrl"));
	}

	/** Uploads a recorded video as the result screen does; the profile's listing once it holds it. */
	public static JsonObject uploadVideo() throws Exception {
		return uploadVideo(null);
	}

	/** As above, with the cover image the record carries, if any. */
	public static JsonObject uploadVideo(String coverPath) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File video = new File(app.getCacheDir(), "share.mp4");
		FileOutputStream out = new FileOutputStream(video);
		out.write(new byte[3000]);
		out.close();
		// The current time serves as the task id, which then finds the queued record in tasksById
		// so its coverPath can be set; null leaves the record without a cover.
		long id = System.currentTimeMillis();
		VideoQueue.getInstance().enqueueUpload(id, "", null, "", "", "y", 0,
				video.getPath(), null, "", true, "", "");
		((VideoUploadRecord) VideoQueue.getInstance().tasksById.get(id)).coverPath = coverPath;
		ApiClientTest.Result listed = null;
		// Runs up to 300 rounds of 50 ms, about 15 seconds; every 20th round (i = 19, 39, ...)
		// sends a fresh listing request, and the loop stops once the latest result reports a
		// non-zero videoWholeSize.
		for (int i = 0; i < 300 && (listed == null || listed.await().getLong("videoWholeSize") == 0); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			if (i % 20 == 19) {
				listed = new ApiClientTest.Result();
				ApiClient.getPhotosAndShortVideo(listed, 0, 0, 20);
			}
		}
		// If the loop runs out first, the last listing is returned and the caller's assertions
		// fail on it.
		return listed.await();
	}
}

/*
 * Runs the upload SDK's UploadClient and UploadManager against the upload host of the StubLogin
 * server, then checks that the copy in the server's storage folder matches the local file byte for
 * byte. setUp logs in through ApiClientTest.registerAndLogin and fetches a short-video token,
 * which every upload then uses. BLOCK_SIZE is a static the SDK reads; tests shrink it to force
 * block uploads and rely on tearDown to put it back. Failures are checked through the code and
 * message passed to onError.
 */
package com.meltavex.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.meltavex.tcamera.android.StubLogin;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.ApiClientTest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The upload SDK against the upload host of the server replacement, with a token from the API. */
@RunWith(RobolectricTestRunner.class)
public class UploadClientTest {

	/**
	 * Either completion or an error opens the latch, so callers check videoId or errorCode after
	 * await.
	 */
	static class Result implements UploadListener {
		final CountDownLatch done = new CountDownLatch(1);
		volatile String videoId;
		volatile int errorCode;
		volatile String errorMessage;

		@Override
		public void onComplete(String videoId) {
			this.videoId = videoId;
			done.countDown();
		}

		@Override
		public void onProgress(int percent) {
		}

		@Override
		public void onError(int code, String message) {
			errorCode = code;
			errorMessage = message;
			done.countDown();
		}

		void await() throws InterruptedException {
			assertTrue("no callback", done.await(20, TimeUnit.SECONDS));
		}
	}

	@Rule
	public final StubLogin stub = new StubLogin();
	/**
	 * Saved before a test changes it, so tearDown can restore it for the tests that follow.
	 */
	private int oldBlockSize;
	private String token;

	@Before
	public void setUp() throws Exception {
		oldBlockSize = UploadConstants.BLOCK_SIZE;
		ApiClientTest.registerAndLogin(stub.server, "13900000001", "secret-pw");
		ApiClientTest.Result reply = new ApiClientTest.Result();
		ApiClient.getShortVideoToken(0L, reply);
		token = reply.await().getString("token");
	}

	@After
	public void tearDown() {
		UploadConstants.BLOCK_SIZE = oldBlockSize;
	}

	/**
	 * Writes size bytes of a fixed pattern, where each byte is i*31 cut to a byte; for example i =
	 * 9 gives 279, which wraps to 23. The result lets the stored copy be compared by content.
	 */
	private File file(String name, int size) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			data[i] = (byte) (i * 31);
		}
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	private void assertStored(File video, String videoId) throws Exception {
		assertNotNull(videoId);
		// The server keeps each upload as videos/<videoId>.mp4 in its storage folder.
		File stored = new File(stub.server.getStorageDir(), "videos/" + videoId + ".mp4");
		assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(stored.toPath()));
	}

	@Test
	public void oneShotUploadStoresTheFile() throws Exception {
		// nanoTime keeps file names apart between tests and runs.
		File video = file("clip-" + System.nanoTime() + ".mp4", 5000);
		Result result = new Result();
		new UploadClient().uploadWithType(RuntimeEnvironment.getApplication(), "YOUR_APP_ID", "YOUR_APP_SECRET",
				"user1", "device1", token, video.getPath(), result, MediaType.Video.ordinal());
		result.await();

		assertStored(video, result.videoId);
	}

	@Test
	public void resumableUploadSendsTheFileInBlocks() throws Exception {
		// With 1024-byte blocks the 2500-byte file goes in three blocks of 1024, 1024 and 452
		// bytes.
		UploadConstants.BLOCK_SIZE = 1024;
		File video = file("long-" + System.nanoTime() + ".mp4", 2500);
		Result result = new Result();
		// the flag documented as isRuntimeReprot is passed on as the resume switch
		new UploadClient().uploadVideo(RuntimeEnvironment.getApplication(), "YOUR_APP_ID", "YOUR_APP_SECRET",
				"user1", "device1", token, video.getPath(), true, result);
		result.await();

		assertStored(video, result.videoId);
	}

	@Test
	public void fileCanBeSentAgainAfterItsUploadEndedWhileAResumableOneRan() throws Exception {
		// A one-shot upload and a resumable one run at the same time; after both end, the first
		// file is sent again and must be stored again.
		File video = file("again-" + System.nanoTime() + ".mp4", 5000);
		Result first = new Result();
		new UploadClient().uploadWithType(RuntimeEnvironment.getApplication(), "YOUR_APP_ID", "YOUR_APP_SECRET",
				"user1", "device1", token, video.getPath(), first, MediaType.Video.ordinal());
		final Result other = new Result();
		// This calls UploadManager directly with resume on, and its events are forwarded into a
		// Result so it can be awaited like the others.
		UploadManager.getInstance(RuntimeEnvironment.getApplication()).startUpload("YOUR_APP_ID", "YOUR_APP_SECRET",
				file("other-" + System.nanoTime() + ".mp4", 2500).getPath(), "user1", token, true, MediaType.Video,
				new UploadEventListener() {
					public void onError(UploadEvent error) {
						other.onError(error.code, error.message);
					}

					public void onSuccess(String videoId) {
						other.onComplete(videoId);
					}

					public void onProgress(int progress) {
					}
				});
		first.await();
		other.await();
		Thread.sleep(500); // each task is removed just after its callback
		Result again = new Result();
		new UploadClient().uploadWithType(RuntimeEnvironment.getApplication(), "YOUR_APP_ID", "YOUR_APP_SECRET",
				"user1", "device1", token, video.getPath(), again, MediaType.Video.ordinal());
		again.await();

		assertStored(video, again.videoId);
	}

	@Test
	public void refusedUploadReportsTheReason() throws Exception {
		File video = file("refused-" + System.nanoTime() + ".mp4", 100);
		Result result = new Result();
		// The wrong secret makes the server refuse, and its reason text must arrive as the error
		// message.
		new UploadClient().uploadWithType(RuntimeEnvironment.getApplication(), "YOUR_APP_ID", "wrong-secret",
				"user1", "device1", token, video.getPath(), result, MediaType.Video.ordinal());
		result.await();

		assertEquals(UploadEvent.ERROR_UPLOAD, result.errorCode);
		assertEquals("signature mismatch", result.errorMessage);
	}

	@Test
	public void refusedBlocksEndTheResumableUploadWithAnError() throws Exception {
		UploadConstants.BLOCK_SIZE = 1024;
		File video = file("refused-long-" + System.nanoTime() + ".mp4", 2500);
		Result result = new Result();
		// The blocks are refused, so the upload ends in onError and no video id is ever set.
		new UploadClient().uploadVideo(RuntimeEnvironment.getApplication(), "YOUR_APP_ID", "wrong-secret",
				"user1", "device1", token, video.getPath(), true, result);
		result.await();

		assertEquals(UploadEvent.ERROR_UPLOAD, result.errorCode);
		assertEquals(null, result.videoId);
	}

	@Test
	public void missingFileReportsFileInfoError() throws Exception {
		Result result = new Result();
		new UploadClient().uploadVideo(RuntimeEnvironment.getApplication(), "YOUR_APP_ID", "YOUR_APP_SECRET",
				"user1", "device1", token, "/nonexistent/clip.mp4", true, result);
		result.await();

		assertEquals(UploadEvent.ERROR_FILE_INFO, result.errorCode);
	}
}

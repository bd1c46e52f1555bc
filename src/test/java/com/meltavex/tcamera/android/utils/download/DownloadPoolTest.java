/*
 * Tests the download pool end to end against an in-process HttpServer on a free loopback port.
 * Each task is added with a listener that records its callbacks and counts down a latch on
 * completion or error. The server returns a fixed 50000-byte body, holds "/slow.zip" requests
 * until the release latch opens, and answers "/missing.zip" with 404. This lets the tests check
 * the success path, the refusal of a duplicate while a task runs, and failure handling.
 */
package com.meltavex.tcamera.android.utils.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadPoolTest {

	/**
	 * A listener that records callback names in order and ignores progress.
	 */
	static class Events implements DownloadListener {
		/**
		 * A copy-on-write list, so callbacks can append while the test thread reads it.
		 */
		final List<String> seen = new CopyOnWriteArrayList<String>();
		/**
		 * Counted down by either complete or error, so await returns on whichever outcome comes
		 * first.
		 */
		final CountDownLatch done = new CountDownLatch(1);

		@Override
		public void onStart(DownloadInfo info) {
			seen.add("start");
		}

		@Override
		public void onProgress(DownloadInfo info, int progress, int total) {
		}

		@Override
		public void onComplete(DownloadInfo info) {
			seen.add("complete");
			done.countDown();
		}

		@Override
		public void onError(DownloadInfo info) {
			seen.add("error");
			done.countDown();
		}

		void await() throws InterruptedException {
			assertTrue(done.await(20, TimeUnit.SECONDS));
		}
	}

	private final byte[] body = new byte[50000];
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws IOException {
		for (int i = 0; i < body.length; i++) {
			// Casting the index gives a repeating pattern of 256 byte values, so a shifted or
			// reordered write would not match.
			body[i] = (byte) i;
		}
		// Port 0 lets the system pick a free port, and base is built from the bound port below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				if (exchange.getRequestURI().getPath().equals("/slow.zip")) {
					try {
						// Blocks this handler until the test releases it or 20 s pass, which keeps
						// the slow task running.
						release.await(20, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
				}
				boolean found = !exchange.getRequestURI().getPath().equals("/missing.zip");
				// A length of -1 sends the 404 with no response body.
				exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
				if (found) {
					exchange.getResponseBody().write(body);
				}
				exchange.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		// The latch is opened before the stop, so no handler is left blocked on slow.zip after the
		// test.
		release.countDown();
		server.stop(0);
	}

	private DownloadInfo info(String path, String name) {
		DownloadInfo info = new DownloadInfo();
		info.url = base + path;
		info.filePath = new File(RuntimeEnvironment.getApplication().getFilesDir(), name).getAbsolutePath();
		return info;
	}

	/** The task leaves the pool just after its listener is told. */
	private static boolean finishes(DownloadInfo info) throws InterruptedException {
		// Returns false if the task is still listed after five seconds.
		long end = System.currentTimeMillis() + 5000;
		while (DownloadPool.getInstance().isTaskRunning(info) && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		return !DownloadPool.getInstance().isTaskRunning(info);
	}

	@Test
	public void downloadsIntoTheTargetPathThroughATempFile() throws Exception {
		DownloadInfo info = info("/stamp.zip", "stamp.zip");
		Events events = new Events();
		assertTrue(DownloadPool.getInstance().addTask(info, events, true));
		events.await();
		assertEquals("[start, complete]", events.seen.toString());
		assertArrayEquals(body, Files.readAllBytes(new File(info.filePath).toPath()));
		// The body is written through a ".tmp" file next to the target, and that file must be gone
		// once the download completes.
		assertFalse(new File(info.filePath + ".tmp").exists());
		assertTrue(finishes(info));
	}

	@Test
	public void refusesASecondTaskForTheSameFileAndReportsFailures() throws Exception {
		DownloadInfo slow = info("/slow.zip", "slow.zip");
		Events first = new Events();
		assertTrue(DownloadPool.getInstance().addTask(slow, first, true));
		assertTrue(DownloadPool.getInstance().isTaskRunning(slow));
		// A second DownloadInfo with the same URL and path is refused while the server is still
		// holding the first.
		assertFalse(DownloadPool.getInstance().addTask(info("/slow.zip", "slow.zip"), new Events(), true));
		release.countDown();
		first.await();

		DownloadInfo missing = info("/missing.zip", "missing.zip");
		Events failed = new Events();
		DownloadPool.getInstance().addTask(missing, failed, true);
		failed.await();
		assertEquals("[start, error]", failed.seen.toString());
		// A 404 ends with start and then error, and leaves no file at the target path.
		assertFalse(new File(missing.filePath).exists());
		assertTrue(finishes(missing));
	}
}

/*
 * Exercises UploadManager downloads against two servers: the StubServer for a sticker zip, and a
 * JDK HttpServer on a free local port serving 20000 bytes at /file.bin. The local handler can
 * answer 503 a set number of times, serves an open-ended Range header with 206, and records the
 * last range it served. Each test passes a Callback whose fields capture headers, progress and
 * outcome, then checks the file on disk. Only downloadsWholeFile waits on the latch; the other
 * tests assert as soon as download returns.
 */
package com.meltavex.net.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meltavex.net.UploadCallback;
import com.meltavex.net.UploadListener;
import com.meltavex.stubserver.StubServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Downloads through UploadManager: a sticker zip of the server replacement, and from a small local
 * server what the replacement does not answer (a partial reply, HTTP 503).
 */
public class UploadManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;
	private StubServer stubServer;
	private final byte[] content = new byte[20000];
	/**
	 * Requests still to be refused with 503; it keeps decrementing below zero, which the > 0 check
	 * ignores.
	 */
	private final AtomicInteger failuresLeft = new AtomicInteger();
	/**
	 * Range header of the last request that got a body; written by the server's thread, hence
	 * volatile.
	 */
	private volatile String lastRange;

	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < content.length; i++) {
			// The i%251 pattern makes a slice taken from most wrong offsets differ from the
			// expected bytes.
			content[i] = (byte) (i % 251);
		}
		// Port 0 lets the system pick a free port, which url() reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/file.bin", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				if (failuresLeft.getAndDecrement() > 0) {
					exchange.sendResponseHeaders(503, -1);
					exchange.close();
					return;
				}
				String range = exchange.getRequestHeaders().getFirst("Range");
				lastRange = range;
				int from = 0;
				int code = 200;
				if (range != null) {
					// Only the open-ended form is parsed: "bytes=5000-" yields 5000 and a 206
					// carrying the remaining 15000 bytes; a range with an end value would fail to
					// parse.
					from = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
					code = 206;
				}
				exchange.sendResponseHeaders(code, content.length - from);
				OutputStream out = exchange.getResponseBody();
				out.write(content, from, content.length - from);
				out.close();
			}
		});
		server.start();
		stubServer = StubServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop(0);
		stubServer.stop();
	}

	private String zipUrl() {
		return stubServer.getUploadUrl() + "/files/dynamic/2001.zip";
	}

	private String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/file.bin";
	}

	static class Callback extends UploadCallback<File> {
		final CountDownLatch done = new CountDownLatch(1);
		volatile File file;
		volatile Throwable error;
		volatile int lastProgress;
		/**
		 * -2 shows that onHeaders was never called.
		 */
		volatile long length = -2;
		/**
		 * Returned by onHeaders; headersCanRefuseTheBody sets it to false and expects a failure
		 * with no file.
		 */
		boolean accept = true;

		@Override
		public boolean onHeaders(int responseCode, long contentLength) {
			length = contentLength;
			return accept;
		}

		@Override
		public void onProgress(int current, int total) {
			lastProgress = current;
		}

		@Override
		public void onSuccess(File result) {
			file = result;
			done.countDown();
		}

		@Override
		public void onFailure(Throwable error, File result) {
			this.error = error;
			done.countDown();
		}
	}

	@Test
	public void downloadsWholeFile() throws Exception {
		// The expected bytes come from the stub's data folder, read relative to the working
		// directory.
		byte[] zip = Files.readAllBytes(new File("stubs/server-data/dynamic/2001.zip").toPath());
		// The sub directory does not exist yet; the test expects the download to create it.
		File target = new File(folder.getRoot(), "sub/2001.zip");
		Callback cb = new Callback();
		UploadManager.upload(zipUrl(), target.getPath(), cb, null);
		assertTrue(cb.done.await(10, TimeUnit.SECONDS));

		assertNull(cb.error);
		assertEquals(target, cb.file);
		// Both the reported length and the last progress value must equal the zip's size.
		assertEquals(zip.length, cb.length);
		assertEquals(zip.length, cb.lastProgress);
		assertArrayEquals(zip, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void resumesFromBytesAlreadyThere() throws Exception {
		File target = folder.newFile("part.bin");
		FileOutputStream out = new FileOutputStream(target);
		// The first 5000 bytes on disk already match content, so only the rest should be fetched.
		out.write(Arrays.copyOf(content, 5000));
		out.close();
		Callback cb = new Callback();
		UploadManager.download(url(), target.getPath(), cb, null, true);

		assertNull(cb.error);
		assertEquals("bytes=5000-", lastRange);
		// The expected length is the full 20000 although the reply carries only 15000 bytes.
		assertEquals(content.length, cb.length);
		assertArrayEquals(content, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void serverErrorEndsInFailure() throws Exception {
		// Enough refusals that every attempt gets 503; with no listener, the error message must
		// name the status.
		failuresLeft.set(100);
		Callback cb = new Callback();
		UploadManager.download(url(), new File(folder.getRoot(), "x.bin").getPath(), cb, null, false);

		assertNotNull(cb.error);
		assertTrue(cb.error.getMessage(), cb.error.getMessage().contains("503"));
	}

	@Test
	public void retriesWhileListenerAllows() throws Exception {
		// Two refusals, then the full body; a listener that always allows a retry must get past
		// both.
		failuresLeft.set(2);
		Callback cb = new Callback();
		File target = new File(folder.getRoot(), "retry.bin");
		UploadManager.download(url(), target.getPath(), cb, new UploadListener() {
			@Override
			public boolean shouldRetry() {
				return true;
			}
		}, false);

		assertNull(cb.error);
		assertArrayEquals(content, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void stopsWhenListenerSaysNotToContinue() throws Exception {
		Callback cb = new Callback();
		UploadManager.download(zipUrl(), new File(folder.getRoot(), "stop.zip").getPath(), cb, new UploadListener() {
			@Override
			public boolean shouldContinue() {
				return false;
			}
		}, false);

		// A listener that refuses to continue must end the download with an error and no result
		// file.
		assertNull(cb.file);
		assertNotNull(cb.error);
	}

	@Test
	public void headersCanRefuseTheBody() throws Exception {
		Callback cb = new Callback();
		cb.accept = false;
		File target = new File(folder.getRoot(), "refused.zip");
		UploadManager.download(zipUrl(), target.getPath(), cb, null, false);

		assertNotNull(cb.error);
		// The refused body must leave no file behind.
		assertTrue(!target.exists());
	}
}

/*
 * Robolectric tests for the recycling image loader. They cover a file loaded once from disk and
 * then from memory, failures for a missing file and an empty URI, a synchronous drawable load with
 * no view, a task paused just as the loader resumes, and an HTTP download from a local server into
 * the disk cache. Events records each load's final outcome and drawable, and load starts a view
 * load and pumps the main looper until an outcome arrives or ten seconds pass.
 */
package com.meltavex.tcamera.android.img.recycling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.tcamera.android.img.recycling.view.RecyclingImageView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecyclingImageLoaderTest {

	/**
	 * Keeps only the last outcome, the drawable and whether it came from memory; start and
	 * progress are ignored, and isPaused is always false.
	 */
	static class Events implements ImageLoadListener {
		String outcome;
		Drawable drawable;
		boolean fromMemory;

		@Override
		public void onLoadStart(String uri, RecyclingImageView view, ImageLoadOptions options) {
		}

		@Override
		public void onLoadProgress(int progress, int max) {
		}

		@Override
		public void onLoadComplete(String uri, RecyclingImageView view, ImageLoadOptions options, Drawable d,
				boolean memoryCache) {
			outcome = "complete";
			drawable = d;
			fromMemory = memoryCache;
		}

		@Override
		public void onLoadFailed(String uri, RecyclingImageView view, ImageLoadOptions options, ImageLoadError error) {
			outcome = "failed";
		}

		@Override
		public boolean isPaused() {
			return false;
		}

		@Override
		public void onLoadCancelled(String uri, RecyclingImageView view, ImageLoadOptions options) {
			outcome = "cancelled";
		}
	}

	/**
	 * Uses a fresh view for each load and idles the main looper every 20 ms so callbacks posted
	 * there can run. On timeout, outcome stays null and the caller's assert fails.
	 */
	private static Events load(String uri) throws InterruptedException {
		Events events = new Events();
		AutoAttachRecyclingImageView view = new AutoAttachRecyclingImageView(RuntimeEnvironment.getApplication());
		view.loadImage(uri, ImageLoadOptions.create(), events);
		long end = System.currentTimeMillis() + 10000;
		while (events.outcome == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return events;
	}

	/**
	 * A black JPEG of the given size, encoded with ImageIO on the JVM.
	 */
	private static byte[] jpeg(int w, int h) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	@Test
	public void loadsAFileOnceThenFromMemory() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.jpg");
		java.nio.file.Files.write(file.toPath(), jpeg(32, 24));
		String uri = "file://" + file.getAbsolutePath();
		Events first = load(uri);
		assertEquals("complete", first.outcome);
		assertFalse(first.fromMemory);
		assertNotNull(first.drawable);
		// The second load of the same URI comes from memory and returns the very same drawable
		// object.
		Events second = load(uri);
		assertEquals("complete", second.outcome);
		assertTrue(second.fromMemory);
		assertSame(first.drawable, second.drawable);

		assertEquals("failed", load("file:///no/such/image.jpg").outcome);
		assertEquals("failed", load("").outcome);
	}

	@Test
	public void loadsADrawableSynchronouslyWithoutAView() {
		ImageLoadOptions options = ImageLoadOptions.create();
		// Synchronous load with a null view; the main looper is idled once so any posted result is
		// delivered.
		options.synchronous = true;
		Events events = new Events();
		RecyclingImageLoader.loadImage2(null,
				ImageSource.DRAWABLE.wrap(ImageFetcher.toDrawableUri(R.drawable.discover_point_normal)), options, events);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("complete", events.outcome);
	}

	@Test
	public void aLoadPausedJustAsTheLoaderResumesStillRuns() throws Exception {
		Events events = new Events();
		ImageLoadTask task = new ImageLoadTask(null,
				ImageSource.DRAWABLE.wrap(ImageFetcher.toDrawableUri(R.drawable.discover_point_normal)),
				ImageLoadOptions.create(), events, "paused");
		Thread worker = new Thread(task);
		// The test holds the paused monitor itself, so the worker, after seeing the pause, blocks
		// trying to enter it; resumeAll then runs before the monitor is released, at the moment
		// the test is named for.
		synchronized (ImageLoadTask.paused) {
			ImageLoadTask.pauseAll();
			worker.start();
			// The worker has seen the pause and waits for the monitor to wait on it.
			while (worker.getState() != Thread.State.BLOCKED) {
				Thread.sleep(1);
			}
			ImageLoadTask.resumeAll();
		}
		// A worker still alive after five seconds is still waiting; it is interrupted so it does
		// not outlive the test.
		worker.join(5000);
		boolean stuck = worker.isAlive();
		worker.interrupt();
		assertFalse(stuck);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("complete", events.outcome);
	}

	@Test
	public void downloadsAnHttpImageIntoTheDiskCache() throws Exception {
		final byte[] body = jpeg(20, 20);
		// Port 0 picks a free port, read back from getAddress below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				boolean found = exchange.getRequestURI().getPath().equals("/pic.jpg");
				// Only /pic.jpg is served; any other path gets 404, with -1 meaning no body.
				exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
				if (found) {
					exchange.getResponseBody().write(body);
				}
				exchange.close();
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			// Counting cache files before and after shows the download added exactly one entry.
			int before = countFiles(new File(ImageFetcher.getDiskCacheDir()));
			assertEquals("complete", load(base + "/pic.jpg").outcome);
			assertEquals(before + 1, countFiles(new File(ImageFetcher.getDiskCacheDir())));
			assertEquals("failed", load(base + "/missing.jpg").outcome);
		} finally {
			server.stop(0);
		}
	}

	/**
	 * listFiles returns null for a missing directory, which counts as 0.
	 */
	private static int countFiles(File dir) {
		File[] files = dir.listFiles();
		return files == null ? 0 : files.length;
	}
}

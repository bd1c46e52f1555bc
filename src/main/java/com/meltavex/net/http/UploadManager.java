package com.meltavex.net.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.meltavex.net.UploadCallback;
import com.meltavex.net.UploadListener;

/**
 * Transfers of a URL into a local file over HttpURLConnection. upload() runs on a thread of its
 * own; download() runs on the calling thread. A resumable download goes on from the bytes already
 * in the file. A failed transfer is tried again, up to MAX_RETRIES times, while the listener's
 * shouldRetry() holds; it stops as soon as shouldContinue() no longer holds.
 */
public class UploadManager {

	/**
	 * Three retries means at most four attempts in all.
	 */
	static final int MAX_RETRIES = 3;
	static final int CONNECT_TIMEOUT_MS = 10 * 1000;
	/**
	 * A read that stalls this long throws SocketTimeoutException, which counts as a failed
	 * attempt.
	 */
	static final int READ_TIMEOUT_MS = 30 * 1000;

	/**
	 * Fetches url into the file at path on a new thread.
	 */
	public static void upload(final String url, final String path, final UploadCallback callback,
			final UploadListener listener) {
		// Returns at once. All callbacks come on the new "UploadManager" thread, and the download
		// is not resumable.
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(url, path, callback, listener, false);
			}
		}, "UploadManager").start();
	}

	/**
	 * Fetches url into the file at path, then calls the callback's onSuccess(File) or
	 * onFailure(Throwable, File).
	 */
	public static void download(String url, String path, UploadCallback callback,
			UploadListener listener, boolean resumable) {
		File file = new File(path);
		if (callback != null) {
			// Called once per download, not once per attempt.
			callback.onStart();
		}
		int tries = 0;
		while (true) {
			try {
				// A stop (false) is reported as a failure and never retried.
				if (fetch(url, file, callback, listener, resumable)) {
					if (callback != null) {
						callback.onSuccess(file);
					}
				} else if (callback != null) {
					callback.onFailure(new IOException("download stopped: " + url), file);
				}
				return;
			} catch (IOException e) {
				// tries counts failures: failures 1 to 3 retry, and the fourth is reported.
				tries++;
				// Retrying needs a listener, so with a null listener the first error is final. A
				// non-resumable retry starts again from byte 0.
				if (listener != null && listener.shouldRetry() && listener.shouldContinue()
						&& tries <= MAX_RETRIES) {
					continue;
				}
				if (callback != null) {
					callback.onFailure(e, file);
				}
				return;
			}
		}
	}

	/**
	 * Returns true when the whole body is in the file, false when the callback or the listener
	 * stopped the transfer.
	 */
	private static boolean fetch(String url, File file, UploadCallback callback,
			UploadListener listener, boolean resumable) throws IOException {
		// A resumable download asks only for the rest: 1000 bytes on disk sends "bytes=1000-".
		long offset = resumable && file.exists() ? file.length() : 0L;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
		conn.setReadTimeout(READ_TIMEOUT_MS);
		if (offset > 0) {
			conn.setRequestProperty("Range", "bytes=" + offset + "-");
		}
		try {
			int code = conn.getResponseCode();
			// onHeaders and onProgress are not called in this case.
			if (code == 416 && offset > 0) {
				// the file already holds the whole body
				return true;
			}
			// Any other status becomes an IOException, so it goes through the retry rule.
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			// A 200 reply to a range request carries the whole body, so the file is overwritten
			// from byte 0.
			boolean append = code == HttpURLConnection.HTTP_PARTIAL;
			if (!append) {
				offset = 0L;
			}
			long length = conn.getContentLength();
			// Counts the bytes already on disk: offset 1000 plus Content-Length 500 gives 1500.
			long total = length < 0 ? -1L : length + offset;
			// Stopping here happens before the file is opened, so its contents stay as they were.
			if (callback != null && !callback.onHeaders(code, total)) {
				return false;
			}
			// If the directory cannot be made, the FileOutputStream below throws
			// FileNotFoundException, an IOException.
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file, append);
			try {
				byte[] buffer = new byte[8192];
				long done = offset;
				int n;
				while ((n = in.read(buffer)) != -1) {
					// Checked before each write. Bytes already written stay in the file for a
					// later resumable download.
					if (listener != null && !listener.shouldContinue()) {
						return false;
					}
					out.write(buffer, 0, n);
					done += n;
					if (callback != null) {
						callback.onProgress((int) done, (int) total);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} finally {
			// Runs on every path, including the 416 return and the stop returns.
			conn.disconnect();
		}
	}
}

/*
 * Wraps one non-resumable download in a Thread, with a priority chosen by Priority and an optional
 * listener that UploadManager consults.
 */
package com.meltavex.net;

import com.meltavex.net.http.UploadManager;

/**
 * One download of a URL into a file, run on its own thread once started.
 */
public class UploadTask extends Thread {

	private final String url;
	private final String path;
	private final UploadCallback callback;
	private UploadListener listener;

	public UploadTask(String url, String path, UploadCallback callback) {
		this.url = url;
		this.path = path;
		this.callback = callback;
	}

	/**
	 * Foreground maps to 6, Background to 1, and null to the normal 5.
	 */
	public void setPriority(Priority priority) {
		if (priority == Priority.Foreground) {
			setPriority(Thread.NORM_PRIORITY + 1);
		} else if (priority == Priority.Background) {
			setPriority(Thread.MIN_PRIORITY);
		} else {
			setPriority(Thread.NORM_PRIORITY);
		}
	}

	public void setListener(UploadListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// The listener is read when run() starts, so one set later is not passed.
		UploadManager.download(url, path, callback, listener, false);
	}
}

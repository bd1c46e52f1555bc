package com.meltavex.net;

/**
 * Creates transfer tasks.
 */
public class UploadFactory {

	/**
	 * A task that downloads url into the file at path when started.
	 */
	public static UploadTask createTask(String url, String path, UploadCallback callback) {
		// The task is not started here; the caller calls start(). Without setListener, the first
		// error ends the download.
		return new UploadTask(url, path, callback);
	}
}

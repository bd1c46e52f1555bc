package com.meltavex.net;

/**
 * Callbacks of one transfer (used for downloads): start, the response headers, progress in bytes,
 * and the end with the file written or the error. They come from the transfer's thread.
 */
public abstract class UploadCallback<T> {

	public void onStart() {
	}

	/**
	 * Called once the response headers arrived; returning false stops the transfer.
	 */
	public boolean onHeaders(int responseCode, long contentLength) {
		return true;
	}

	/**
	 * Both counts come from long counters cast to int. total is -1 when the server sends no
	 * length.
	 */
	public void onProgress(int current, int total) {
	}

	/**
	 * UploadManager.download passes the target File as the result.
	 */
	public void onSuccess(T result) {
	}

	public void onFailure(Throwable error, T result) {
	}
}

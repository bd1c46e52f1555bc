package com.meltavex.upload;

/**
 * Callbacks for one upload; all three may be called from the upload thread, not the main thread.
 */
public interface UploadEventListener {

	/**
	 * Invoke when a error ocurred
	 */
	void onError(UploadEvent error);

	/**
	 * Func Invoke when success
	 */
	void onSuccess(String videoId);

	/**
	 * Invoke while being placed with progress info
	 */
	void onProgress(int progress);
}

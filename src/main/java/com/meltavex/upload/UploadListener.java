/*
 * Callbacks for completion with a video id, percent progress and errors.
 */
package com.meltavex.upload;

public interface UploadListener {

	void onComplete(String videoId);
	
	void onProgress(int percent);
	
	void onError(int code, String message);
}

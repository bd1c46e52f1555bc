/*
 * Result callback with extra hooks for start, progress and completion with an error code.
 */
package com.meltavex.tcamera.api;

public interface StatusCallback extends ResultCallback {

	 void onStart();

	 void onProgress(int progress);

	 void onComplete(int errorCode);
}

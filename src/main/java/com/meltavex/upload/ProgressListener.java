/*
 * Receives the running total of bytes written so far, not per-write increments.
 */
package com.meltavex.upload;

public interface ProgressListener {
	void onProgress(long writtenBytes);
}

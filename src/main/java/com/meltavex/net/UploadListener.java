package com.meltavex.net;

/**
 * Control over a running transfer: it goes on while shouldContinue() holds, and a failed one is
 * tried again while shouldRetry() holds.
 */
public abstract class UploadListener {

	public boolean shouldContinue() {
		// By default a transfer is never stopped.
		return true;
	}

	public boolean shouldRetry() {
		// By default a failed transfer is not retried.
		return false;
	}
}

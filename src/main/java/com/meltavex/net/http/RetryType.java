package com.meltavex.net.http;

/**
 * What an I/O error says about retrying: retry, don't, or it depends on whether the request was
 * already sent (UNKNOWN).
 */
enum RetryType {
	/**
	 * ExceptionClassifier.classify returns these; UNKNOWN leaves the decision to the caller.
	 */
	RETRY, DONOT_RETRY, UNKNOWN
}

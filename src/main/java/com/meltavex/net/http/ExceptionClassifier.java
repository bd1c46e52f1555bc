package com.meltavex.net.http;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;

/**
 * Sorts the I/O errors of a request: a lost connection or an empty reply may be retried, a timeout
 * or an SSL failure may not; anything else is left to the caller.
 */
class ExceptionClassifier {

	static RetryType classify(IOException exception) {
		// Timeouts land here because SocketTimeoutException is an InterruptedIOException.
		if (exception instanceof InterruptedIOException || exception instanceof SSLException) {
			return RetryType.DONOT_RETRY;
		}
		// These mean no reply arrived, or the host or connection could not be reached.
		if (exception instanceof NoHttpResponseException || exception instanceof UnknownHostException
				|| exception instanceof SocketException) {
			return RetryType.RETRY;
		}
		// For example a plain IOException, such as a bad HTTP status from UploadManager.
		return RetryType.UNKNOWN;
	}
}

package com.meltavex.net;

import org.apache.http.HttpResponse;

/**
 * Receives the response of a request that RequestTask runs, or the error that ended it.
 */
public interface ResponseCallback {

	void onResponse(HttpResponse response);

	/**
	 * RequestTask passes only IOExceptions here, and calls this instead of onResponse, never both.
	 */
	void onError(Throwable error);
}

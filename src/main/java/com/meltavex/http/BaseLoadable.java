package com.meltavex.http;

/**
 * Receives the outcome of one HttpRequest: the response code and length once the headers arrive
 * (returning false from onResponseStart stops the transfer, which then ends in onCancel), the
 * progress while the body is read, then the body (onSuccess) or the error (onFailure). The body is
 * a byte[]; a StringLoadable gets it as text.
 */
public abstract class BaseLoadable {

	/**
	 * Stays null until an HttpRequest is built with this loadable.
	 */
	private HttpRequest request;

	public HttpRequest getRequest() {
		return request;
	}

	/**
	 * Package-private: only HttpRequest's constructor links a loadable to its request.
	 */
	void setRequest(HttpRequest request) {
		this.request = request;
	}

	/**
	 * The default lets every transfer go on.
	 */
	public boolean onResponseStart(int responseCode, long contentLength) {
		return true;
	}

	public void onProgress(int totalSize, int currentSize) {
	}

	public abstract void onSuccess(Object data);

	public void onFailure(Throwable error, Object data) {
	}

	public void onCancel() {
	}
}

/*
 * Runs one Apache HttpClient request as a Runnable, checking the listener before sending and after
 * the response, and passes the response or an IOException to the callback.
 */
package com.meltavex.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

import com.meltavex.net.ResponseCallback;
import com.meltavex.net.UploadListener;

/**
 * Sends one request and hands its response, or its error, to the callback; nothing is sent once
 * the listener says not to go on.
 */
class RequestTask implements Runnable {

	private final DefaultHttpClient client;
	private final HttpContext context;
	private final HttpUriRequest request;
	private final ResponseCallback callback;
	private final UploadListener listener;

	RequestTask(DefaultHttpClient client, HttpContext context, HttpUriRequest request,
			ResponseCallback callback, UploadListener listener) {
		this.client = client;
		this.context = context;
		this.request = request;
		this.callback = callback;
		this.listener = listener;
	}

	@Override
	public void run() {
		// A listener that says stop before sending means no request and no callback.
		if (listener != null && !listener.shouldContinue()) {
			return;
		}
		try {
			HttpResponse response = client.execute(request, context);
			// Once the response has arrived, a stop aborts the request instead of handing the
			// response on, and the callback hears nothing.
			if (listener != null && !listener.shouldContinue()) {
				request.abort();
				return;
			}
			if (callback != null) {
				callback.onResponse(response);
			}
		} catch (IOException e) {
			if (callback != null) {
				callback.onError(e);
			}
		}
	}
}

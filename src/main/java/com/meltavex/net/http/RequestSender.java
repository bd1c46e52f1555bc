/*
 * A RequestClient variant whose execute runs each request on the calling thread.
 */
package com.meltavex.net.http;

import android.content.Context;

import java.util.concurrent.Future;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

import com.meltavex.net.ResponseCallback;
import com.meltavex.net.UploadListener;

public class RequestSender extends RequestClient {

	/**
	 * 在调用线程中同步执行请求，不返回Future
	 */
	@Override
	protected Future execute(DefaultHttpClient httpClient,
			HttpContext httpContext, HttpUriRequest request,
			String contentType, ResponseCallback responseHandler,
			Context context,UploadListener listener) {
		// The header is added only when the content type is non-null; otherwise the request's own
		// headers are left as they are.
		if(contentType != null) {
			request.addHeader("Content-Type", contentType);
		}
		// run() is called directly rather than through a thread or executor, so the task runs to
		// its end before execute returns. Callers get null instead of a Future to wait on or
		// cancel.
		new RequestTask(httpClient, httpContext, request,responseHandler,listener).run();
		return null;
	}

}

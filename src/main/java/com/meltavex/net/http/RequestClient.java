package com.meltavex.net.http;

import android.content.Context;

import java.util.concurrent.Future;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

import com.meltavex.net.ResponseCallback;
import com.meltavex.net.UploadListener;

/**
 * Runs requests on a DefaultHttpClient; a subclass decides where (RequestSender: on the calling
 * thread).
 */
public abstract class RequestClient {

	/**
	 * callback and listener may be null. RequestTask checks the listener before sending and again
	 * after the response.
	 */
	protected abstract Future execute(DefaultHttpClient httpClient,
			HttpContext httpContext, HttpUriRequest request,
			String contentType, ResponseCallback responseHandler,
			Context context, UploadListener listener);
}

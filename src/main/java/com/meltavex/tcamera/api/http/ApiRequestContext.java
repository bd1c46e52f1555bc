/*
 * Holds one API request's state behind the RequestContext interface: setters store values and
 * getters return them unchanged. The payload and the method are not kept as fields; they are read
 * on demand from the parameters.
 */
package com.meltavex.tcamera.api.http;

import com.meltavex.http.HttpRequest;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonObject;

/**
 * The state of one API request: where it goes, its parameters, the key that signs them, and the
 * callback that gets the reply.
 */
public class ApiRequestContext implements RequestContext {

	private HttpRequest request;
	private ResultCallback callback;
	private JsonObject params;
	private int status;
	private String name;
	private String url;
	/**
	 * When this is set and the parameters have no "sig", HttpResponseHandler signs the parameters
	 * with it before posting a plain request.
	 */
	private String secret;
	/**
	 * Read by HttpResponseHandler: 2 marks a multipart upload, while 3 and 4 choose string or
	 * voice reply handling.
	 */
	private int type;
	private Object extra;
	private int retryCount;
	private boolean cancelled;

	public ApiRequestContext() {
	}

	@Override
	public void setRequest(HttpRequest request) {
		this.request = request;
	}

	@Override
	public void setCallback(ResultCallback resultCallback) {
		this.callback = resultCallback;
	}

	@Override
	public void setParams(JsonObject params) {
		this.params = params;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public ResultCallback getCallback() {
		return callback;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public JsonObject getParams() {
		return params;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public Object getExtra() {
		return extra;
	}

	@Override
	public int getRetryCount() {
		return retryCount;
	}

	@Override
	public byte[] getPayload() {
		// Null when no parameters are set; otherwise the bytes under "data", which
		// HttpResponseHandler posts as an upload's body.
		return params == null ? null : params.getBytes("data");
	}

	@Override
	public String getMethod() {
		return params == null ? null : params.getString("method");
	}

	@Override
	public void setSecret(String secret) {
		this.secret = secret;
	}

	@Override
	public String getSecret() {
		return secret;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public JsonObject getBatchParams() {
		// Returns the same object as getParams, so a change made through either shows through
		// both.
		return params;
	}
}

/*
 * Handles a download whose bytes are delivered as "img" and whose size and progress go to a
 * ProgressListener. onResponseStart appends the HTTP status to the caller's responseCode buffer
 * and asks the listener's checkLimit about the content length. When checkLimit answers true, it
 * sets exceed and returns false instead of deferring to the base class. Success sends img, exceed
 * and response_code to the request context's callback. Failure sends error_code -90, response_code
 * and a message. onCancel sends {exceed: true} only when the limit was exceeded.
 */
package com.meltavex.tcamera.api.http;

import android.util.Log;

import com.meltavex.http.BaseLoadable;
import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.api.ProgressListener;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.utils.json.JsonObject;

class ProgressResponseHandler extends BaseLoadable {

	final String url;

	/**
	 * Owned by the caller and appended to, not replaced, so two responses such as 302 then 200
	 * leave "302200".
	 */
	final StringBuffer responseCode;

	final ProgressListener listener;

	boolean exceed = false;

	 ProgressResponseHandler(final HttpResponseHandler outer,StringBuffer responseCode, ProgressListener listener, String url) {
		this.responseCode = responseCode;
		this.listener = listener;
		this.url = url;
	}

	@Override
	public void onSuccess(Object voiceData) {
		onSuccess((byte[])voiceData);
	}

	@Override
	public void onProgress(int totalSize, int currentSize) {
		super.onProgress(totalSize, currentSize);
		try {
			if(listener != null){
				// Only currentSize is forwarded; totalSize goes to the base class alone.
				listener.onProgress(currentSize);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(Throwable error, Object voiceData) {
		onFailure(error, (byte[])voiceData);
	}

	public void onFailure(Throwable error, byte[] content) {
		Log.e("HttpProviderWrapper", "Request.onFailure(), url:" + url
				+ ", error:" + error);
		super.onFailure(error, content);
		try {
			JsonObject result = new JsonObject();
			result.putLong("error_code", -90L);
			result.put("response_code", responseCode.toString());
			result.put("error_msg", HttpResponseHandler.formatError(TCameraApplication.getInstance()
							.getResources().getString(R.string.HttpProviderWrapper_java_2), error));
			RequestContext rc = (RequestContext) getRequest().getTag();
			if (rc != null) {
				if (rc.getCallback() != null) {
					rc.getCallback().onResult(rc, result);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onSuccess(byte[] imgData) {
		Log.v("HttpProviderWrapper", "Request.onSuccess(), url:" + url);
		try {
			JsonObject result = new JsonObject();
			result.put("img", imgData);
			// exceed holds the last checkLimit answer and stays false when there is no listener.
			result.put("exceed", exceed);
			result.put("response_code", responseCode.toString());
			RequestContext rc = (RequestContext) getRequest().getTag();
			if (rc != null) {
				if (rc.getCallback() != null) {
					rc.getCallback().onResult(rc, result);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onResponseStart(int responseCode, long contentLength) {
		this.responseCode.append(responseCode);
		try {
			if(listener != null){
				exceed = listener.checkLimit(contentLength);
				// onBytesRead gets the content length even when it exceeds the limit, since it is
				// called before the check.
				listener.onBytesRead(contentLength);
				if(exceed){
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onResponseStart(responseCode, contentLength);
	}

	@Override
	public void onCancel() {
		Log.v("HttpProviderWrapper", "Request.onCancel(), url:" + url);
		super.onCancel();
		try {
			if(exceed ){
				JsonObject result = new JsonObject();
				result.put("exceed", exceed);
				RequestContext rc = (RequestContext) getRequest().getTag();
				if (rc != null) {
					if (rc.getCallback() != null) {
						rc.getCallback().onResult(rc, result);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Handles a voice download. Success sends {voice: bytes, url: request url} to the request
 * context's callback. Failure sends error_code -9000 with "cannot get voice" formatted together
 * with the error. Exceptions raised while building or delivering either result are printed and
 * swallowed.
 */
package com.meltavex.tcamera.api.http;

import android.util.Log;

import com.meltavex.http.BaseLoadable;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.utils.json.JsonObject;

class VoiceResponseHandler extends BaseLoadable {

	final String url;

	 VoiceResponseHandler(final HttpResponseHandler outer, String url) {
		this.url = url;
	}

	
	@Override
	public void onSuccess(Object voiceData) {
		onSuccess((byte[])voiceData);
	}

	@Override
	public void onFailure(Throwable error, Object voiceData) {
		onFailure(error, (byte[])voiceData);
	}

	public void onFailure(Throwable error, byte[] data) {
		Log.e("HttpProviderWrapper", "Request.onFailure(), url:" + url
				+ ", error:" + error);
		super.onFailure(error, data);
		try {
			JsonObject result = new JsonObject();
			result.putLong("error_code", -9000L);
			result.put("error_msg", HttpResponseHandler.formatError(
					"cannot get voice", error));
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

	/**
	 * Unlike ByteResponseHandler, voiceData is not checked for null before it is put into the
	 * result.
	 */
	public void onSuccess(byte[] voiceData) {
		Log.v("HttpProviderWrapper", "Request.onSuccess(), url:" + url);
		try {
			JsonObject result = new JsonObject();
			result.put("voice", voiceData);
			// Takes the URL from the request itself rather than from the url field stored for
			// logging.
			result.put("url", getRequest().getUrl());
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

}

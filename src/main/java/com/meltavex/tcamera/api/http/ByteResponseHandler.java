/*
 * Turns a byte-array HTTP response into a JsonValue for the callback of the RequestContext stored
 * as the request's tag. A non-null body is parsed by the context's ContentParser extra when it has
 * one, and otherwise by HttpResponseHandler.parseResponse. A null body or a failure becomes an
 * object with error_code -99 and a formatted network error message. The constructor stores only
 * the url, for logging; the outer handler is not kept.
 */
package com.meltavex.tcamera.api.http;

import android.util.Log;

import com.meltavex.http.BaseLoadable;
import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.debug.DebugConfig;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.api.ContentParser;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

import java.io.UnsupportedEncodingException;

class ByteResponseHandler extends BaseLoadable {

	final String url;

	 ByteResponseHandler(	final HttpResponseHandler outer, final String url) {
		this.url = url;
	}


	@Override
	public void onSuccess(Object data) {
		// The Object overloads cast and forward to the byte[] overloads, so data must be a byte[]
		// or null.
		onSuccess((byte[])data);
	}
	
	@Override
	public void onFailure(Throwable error, Object data) {
		onFailure(error, (byte[])data);
	}

	public void onFailure(Throwable error, byte[] content) {
		Log.e("HttpProviderWrapper", "Request.onFailure(), url:" + url + ", error:" + error);
		AppUtils.log("Request.onFailure(), url:" + url + ", error:" + error);
		super.onFailure(error, content);
		// Any exception here, including one thrown by the callback, is printed and swallowed.
		try {
			JsonObject result = new JsonObject();
			result.putLong("error_code", -99L);
			result.put("error_msg", HttpResponseHandler.formatError(TCameraApplication
					.getInstance().getResources()
					.getString(R.string.network_exception), error));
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

	public void onSuccess(byte[] content) {
		try {
			if(content == null){
				// A null body is reported as a failure, so the callback receives the -99 error
				// object.
				onFailure(new Throwable("http return content is null"), content);
				return;
			}
			Log.v("HttpProviderWrapper", "Request.onSuccess(), url:" + url);
			AppUtils.log("Request.onSuccess(), url:" + url);
			RequestContext rc = (RequestContext) getRequest().getTag();
			if(DebugConfig.isDebug()){
				try {
					// Logged only in debug builds; replace removes the two-character text \r, not
					// carriage returns.
					String html = new String(content, "UTF-8").replace("\\r", "");
					Log.v("wocacaca", "url: " + url + ", content: " + html);
					AppUtils.log("HttpProviderWrapper", "url: " + url + ", content: " + html);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if (rc != null) {
				if (rc.getCallback() != null) {
					JsonValue jsonValue;
					Object extra = rc.getExtra();
					if(extra != null && extra instanceof ContentParser){
						ContentParser parser = (ContentParser)extra;
						jsonValue = parser.parse(content);
					}else{
						jsonValue = HttpResponseHandler.parseResponse(content, rc);
					}
					rc.getCallback()
							.onResult(rc, jsonValue);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

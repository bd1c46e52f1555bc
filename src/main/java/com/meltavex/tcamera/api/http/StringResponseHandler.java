/*
 * Handles a text response. On success, the body with the two-character text \r removed is logged
 * and sent to the request context's callback as {html: body}. On failure, the callback gets
 * error_code -91 and a formatted message. The request's tag must be its RequestContext.
 */
package com.meltavex.tcamera.api.http;

import android.util.Log;

import com.meltavex.http.StringLoadable;
import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.utils.json.JsonObject;

class StringResponseHandler extends StringLoadable {
	
	final String url;

	 StringResponseHandler(final HttpResponseHandler outer, String url)	{
		this.url = url;
	}

	
	@Override
	public void onSuccess(Object data) {
		// Casts and forwards to the String overload, so data must be a String or null.
		onSuccess((String) data);
	}
		
	public void onSuccess(String content) {
		// Logs the full response body at verbose level.
		Log.v("HttpProviderWrapper", "Request.onSuccess(), url:" + url + ", content:" + content);
		// A null body sends nothing to the callback and is not reported as a failure.
		if (content != null) {
			try {
				String html = content.replace("\\r", "");
				StringBuilder builder = new StringBuilder();
				String append = builder.append("Response:").append(html).append("\n").toString();
				AppUtils.log((Object) null, append);
				JsonObject result = new JsonObject();
				result.put("html", html);
				RequestContext rc = (RequestContext) getRequest().getTag();
				if (rc != null) {
					if (rc.getCallback() != null) {
						rc.getCallback()
								.onResult(rc,result);
					}
				}
			} catch (Exception e) {
				// An exception thrown while building the result or inside the callback is only
				// printed.
				e.printStackTrace();
			}
		}
	}



	@Override
	public void onFailure(Throwable error, Object data) {
		onFailure(error, (String)data);
	}

	public void onFailure(Throwable error, String content) {
		Log.e("HttpProviderWrapper", "Request.onFailure(), url:" + url + ", content:" + content + ", error:" + error);
		super.onFailure(error, content);
		try {
			JsonObject result = new JsonObject();
			result.putLong("error_code", -91L);
			result.put("error_msg", HttpResponseHandler.formatError(TCameraApplication.getInstance()
					.getResources().getString(R.string.HttpProviderWrapper_java_3), error));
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

/*
 * Receives the parsed result of a request along with that request's context.
 */
package com.meltavex.tcamera.api;

import com.meltavex.tcamera.utils.json.JsonValue;

public interface ResultCallback {

	void onResult(RequestContext requestCtx ,
			JsonValue jsonValue);

}

package com.meltavex.tcamera.api;

import com.meltavex.tcamera.utils.json.JsonValue;

/**
 * Wraps a callback and serializes calls to it through synchronized.
 */
public class OnceCallback implements ResultCallback{
	
	public OnceCallback(ResultCallback callback){
		this.callback = callback;
	}

	private boolean fired = false;
	
	private boolean done = false;
	
	private ResultCallback callback;
	
	@Override
	public synchronized void onResult(RequestContext requestCtx,
			JsonValue jsonValue) {
		// fired is never set in this class, so each call is forwarded.
		if(!fired){
			callback.onResult(requestCtx, jsonValue);
		}
		done = true;
	}

}

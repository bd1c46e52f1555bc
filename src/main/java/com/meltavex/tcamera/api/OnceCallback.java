package com.meltavex.tcamera.api;

import com.meltavex.tcamera.utils.json.JsonValue;

/**
 * Wraps a callback and forwards only the first result to it; calls are serialized through
 * synchronized.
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
		if(!fired){
			fired = true;
			callback.onResult(requestCtx, jsonValue);
		}
		done = true;
	}

}

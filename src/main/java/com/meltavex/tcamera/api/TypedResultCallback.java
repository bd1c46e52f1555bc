/*
 * Splits results into success and fallback. onSuccess gets only a JsonObject that
 * AppUtils.isResponseOk accepts; null, non-object or rejected results go to onFallback, which does
 * nothing unless overridden. onResult is final, so subclasses can't bypass this routing.
 */
package com.meltavex.tcamera.api;

import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

public abstract class TypedResultCallback implements ResultCallback{

	@Override
	public final void onResult(RequestContext requestCtx,
			JsonValue jsonValue) {
		if(jsonValue == null){
			this.onFallback(requestCtx, null);
		}else if(!(jsonValue instanceof JsonObject)){
			this.onFallback(requestCtx, jsonValue);
		}else{
			if(!AppUtils.isResponseOk(requestCtx, (JsonObject)jsonValue)){
				this.onFallback(requestCtx, jsonValue);
			}else{
				this.onSuccess(requestCtx, (JsonObject)jsonValue);
			}
		}
	}
	
	public abstract void onSuccess(RequestContext requestCtx, JsonObject result);
	
	public void onFallback(RequestContext requestCtx, JsonValue result){
		
	}

}

package com.meltavex.tcamera.api;

import com.meltavex.http.HttpRequest;
import com.meltavex.tcamera.utils.json.JsonObject;

/**
 * Per-request state; response handlers read it back from the request tag to find the callback.
 */
public interface RequestContext {

	void setRequest(HttpRequest request) ;

	void setCallback(ResultCallback resultCallback) ;

	void setParams(JsonObject paramJsonObject) ;

	void setStatus(int status) ;

	void setName(String paramString) ;

	void setUrl(String paramString) ;
	
	boolean isCancelled();

	ResultCallback getCallback() ;

	String getName() ;

	JsonObject getParams() ;

	String getUrl() ;

	/**
	 * A ContentParser stored here replaces the default response parsing.
	 */
	Object getExtra() ;
	
	int getRetryCount();

	byte[] getPayload();

	String getMethod();

	/** The key that the sender signs the parameters with (sig); null leaves them unsigned. */
	void setSecret(String secret);

	String getSecret();

	/** 2: the parameters hold a ready multipart body under "data". */
	void setType(int type);

	int getType();

	/** The parameters as one entry of a batch request's method_feed. */
	JsonObject getBatchParams();
}

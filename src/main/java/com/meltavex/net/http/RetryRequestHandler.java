/*
 * Decides, for Apache HttpClient, whether a failed request is retried, based on attempt count,
 * exception class and whether the request was already sent, and pauses before each retry.
 */
package com.meltavex.net.http;

import android.os.SystemClock;

import java.io.IOException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

class RetryRequestHandler implements HttpRequestRetryHandler {

	private final int maxRetries;
	
	public RetryRequestHandler(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	@Override
	public boolean retryRequest(IOException exception, int executionCount,
			HttpContext context) {
		boolean retry = true;
		// With maxRetries 3, calls with executionCount 1 to 3 may retry and the call at 4 stops,
		// which allows up to four executions in all.
		if(executionCount > maxRetries) {
			retry = false;
		} else {
			//在执行请求之后，事情就变得更为复杂了。到底请求被施行了没有，如果一旦请求被发送出去，消息可能会、也可能不会被目标处理，有些消息被处理一次，有些消息被处理n次
			Boolean b = (Boolean) context.getAttribute(ExecutionContext.HTTP_REQ_SENT);
            boolean sent = (b != null && b.booleanValue()); 
			RetryType kase = ExceptionClassifier.classify(exception);
			if(kase == RetryType.DONOT_RETRY) {
				retry = false;
			} else if(kase == RetryType.RETRY){
				retry = true;
			}else {
				// For exceptions classified as neither kind, the request is retried only if the
				// context does not mark it as sent.
				retry = !sent;
			}
		}	
		if(retry) {
			// Sleeps 1.5 s on the executing thread before the client retries.
			SystemClock.sleep(1500L);
		} else {
			exception.printStackTrace();
		}
		return retry;
	}
}

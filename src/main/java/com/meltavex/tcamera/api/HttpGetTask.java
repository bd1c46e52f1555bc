/*
 * Downloads the text of one URL on a background thread and reports through an ImageCallback.
 * doInBackground passes the URLs to fetch, which sends a GET with a 10-second connect timeout and
 * a 5-second read timeout. On a 200 response with a body, fetch calls onSuccess and returns the
 * body. Any other status calls onProgress with the status code, and a transport error calls
 * onError. onSuccess, onProgress and onError all run on the background thread. onPostExecute then
 * passes the returned string to onStart on the main thread.
 */
package com.meltavex.tcamera.api;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import com.meltavex.tcamera.android.thirdPart.share.image.ImageCallback;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 *  a class which extends AsyncTask
 *  get the third net url's content
 */
class HttpGetTask extends AsyncTask {
	
	/**
	 * this is the variable  which controller this class 's behavior interface
	 */
	ImageCallback callback;
	String logTag = "ThirdNet";
	public HttpGetTask(ImageCallback callback){
		this.callback = callback;
	}

	/**
	 * run the asynchronous job
	 * @param urls -the urls to fetch asynchronously  
	 */
	protected String fetch(String... urls) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 5000);
		// Only the first URL is fetched, and the array must have at least one element.
		HttpRequestBase httpRequest = new HttpGet(urls[0]);
		try {
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			HttpEntity entity = httpResponse.getEntity();
			if(null != entity
					&& HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
				// The entity's charset is used when it declares one; otherwise the body is decoded
				// as UTF-8.
				String responseContent = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				Log.e(logTag, responseContent);
				callback.onSuccess(responseContent);
				return responseContent;
			} else {
				callback.onProgress("" + httpResponse.getStatusLine().getStatusCode());
				return "http response exception";
			}
		}catch(ClientProtocolException e){
			Log.e(logTag, "client protocol exception");
			callback.onError(e);
			e.printStackTrace();
		}catch (IOException e) {
			callback.onError(e);
			Log.e(logTag, "io exception");
			e.printStackTrace();
		}finally {
			// Runs on every path, including the returns inside try, so the client's connections
			// are released each time.
			httpClient.getConnectionManager().shutdown();
		}
		// Reached only after an exception, so onStart gets "" after an error and "http response
		// exception" after a non-200 status.
		return "";
	}

	protected void deliver(String result) {
		super.onPostExecute(result);
		callback.onStart(result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// params must be a real String[] array, such as execute((Object[]) new String[]{url}),
		// because this cast checks the array's type, not its elements.
		return fetch((String[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliver((String)result);
	}
}

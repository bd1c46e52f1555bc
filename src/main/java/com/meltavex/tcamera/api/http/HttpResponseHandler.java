package com.meltavex.tcamera.api.http;

import android.util.Log;

import com.meltavex.http.BaseLoadable;
import com.meltavex.http.HttpRequest;
import com.meltavex.http.StringLoadable;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.ProgressListener;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.model.BaseItem;
import com.meltavex.tcamera.api.net.UploadRequestPreparer;
import com.meltavex.tcamera.utils.json.JsonParser;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Sends the API requests and hands each reply, parsed into the JSON tree, to the request's
 * callback.
 * <ul>
 * <li>A plain request is POSTed as a form; when the request has a secret and no "sig" yet, the
 * parameters are signed first, as ApiClient.md5Sign does.</li>
 * <li>An upload (type 2, or a queued BaseItem) POSTs the multipart body that its parameters hold
 * under "data"; its other parameters ("misc") go in the query string.</li>
 * </ul>
 * send() and submit() run on a small pool; enqueue() runs the uploads one after another. A reply
 * goes through one of the loadables below, all calling back on the sending thread: the
 * ProgressResponseHandler when the callback is a ProgressListener, the StringResponseHandler for
 * TYPE_STRING, the VoiceResponseHandler for TYPE_VOICE, else the ByteResponseHandler.
 */
public class HttpResponseHandler {

	public static final int TYPE_MULTIPART = 2;
	public static final int TYPE_STRING = 3;
	public static final int TYPE_VOICE = 4;

	/**
	 * 10 s to connect; the 30 s read limit applies to each read, not to the whole reply.
	 */
	static final int CONNECT_TIMEOUT_MS = 10 * 1000;
	static final int READ_TIMEOUT_MS = 30 * 1000;

	private static HttpResponseHandler instance;

	/**
	 * At most three requests at once on the pool. Enqueued uploads run one at a time on their own
	 * thread, alongside the pool.
	 */
	private final ExecutorService pool = Executors.newFixedThreadPool(3);
	private final ExecutorService serial = Executors.newSingleThreadExecutor();

	public static synchronized HttpResponseHandler getInstance() {
		// Synchronized so two threads can't each create an instance with its own pools.
		if (instance == null) {
			instance = new HttpResponseHandler();
		}
		return instance;
	}

	public void send(RequestContext rc) {
		send(rc, false);
	}

	/**
	 * @param cache whether a cached reply may serve the request
	 */
	public void send(final RequestContext rc, final boolean cache) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				execute(rc, cache);
			}
		});
	}

	/** Sends a queued upload. */
	public void submit(RequestContext rc) {
		// Goes to the pool, not the serial queue, so it may run at the same time as enqueued
		// uploads.
		send(rc, false);
	}

	/** Sends an upload after those enqueued before it. */
	public void enqueue(final RequestContext rc) {
		serial.execute(new Runnable() {
			@Override
			public void run() {
				execute(rc, false);
			}
		});
	}

	/**
	 * The message shown for a failed request.
	 */
	public static String formatError(String message, Throwable error) {
		// Logs the error and returns the message unchanged.
		Log.w("HttpProviderWrapper", message, error);
		return message;
	}

	/**
	 * The reply as a JSON tree; a gzip body (gz=compression) is unpacked first. Null when the body
	 * is no JSON.
	 */
	public static JsonValue parseResponse(byte[] content, RequestContext rc) {
		if (content == null) {
			return null;
		}
		try {
			byte[] body = content;
			// Detected by the gzip magic bytes 0x1f 0x8b, not by a header, so a plain body passes
			// unchanged. The & 0xff makes the signed bytes comparable with 0x1f and 0x8b.
			if (body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
				body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)), null, 0);
			}
			return JsonParser.parse(new String(body, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	BaseLoadable createLoadable(RequestContext rc, String url) {
		// A ProgressListener callback wins over the request type.
		if (rc.getCallback() instanceof ProgressListener) {
			return new ProgressResponseHandler(this, new StringBuffer(), (ProgressListener) rc.getCallback(), url);
		}
		if (rc.getType() == TYPE_STRING) {
			return new StringResponseHandler(this, url);
		}
		if (rc.getType() == TYPE_VOICE) {
			return new VoiceResponseHandler(this, url);
		}
		return new ByteResponseHandler(this, url);
	}

	void execute(RequestContext rc, boolean cache) {
		JsonObject params = rc.getParams();
		if (params == null) {
			params = new JsonObject();
		}
		boolean upload = rc instanceof BaseItem || rc.getType() == TYPE_MULTIPART;
		// A BaseItem's own upload URL wins when set; otherwise the context's URL is used.
		String url = rc instanceof BaseItem && ((BaseItem) rc).getUploadUrl() != null
				? ((BaseItem) rc).getUploadUrl() : rc.getUrl();
		byte[] body;
		String contentType;
		try {
			if (upload) {
				body = params.getBytes("data");
				contentType = params.containsKey("content_type") ? params.getString("content_type")
						: UploadRequestPreparer.MULTIPART_TYPE;
				// The other params go in the query string: a URL ending "/up?v=1" with misc=a
				// becomes "/up?v=1&misc=a".
				String query = encodeForm(params, new String[] {"data", "content_type"});
				if (query.length() > 0) {
					url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
				}
			} else {
				// Put into the caller's params object, so a resend of the same params reuses the
				// first sig rather than signing again.
				if (rc.getSecret() != null && !params.containsKey("sig")) {
					params.put("sig", sign(params, rc.getSecret()));
				}
				body = encodeForm(params, new String[0]).getBytes("UTF-8");
				contentType = "application/x-www-form-urlencoded; charset=UTF-8";
			}
		} catch (IOException e) {
			// An encoding failure leaves body null, and failure is delivered below once the
			// loadable exists.
			body = null;
			contentType = null;
		}
		BaseLoadable loadable = createLoadable(rc, url);
		HttpRequest request = new HttpRequest(url, rc, loadable);
		// Set before any early return, so the context always holds its latest request.
		rc.setRequest(request);
		if (body == null) {
			deliverFailure(loadable, new IOException("request has no body: " + url));
			return;
		}
		// Checked before connecting and again after reading, so a cancel never reaches onSuccess.
		if (rc.isCancelled()) {
			loadable.onCancel();
			return;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
			conn.setReadTimeout(READ_TIMEOUT_MS);
			conn.setUseCaches(cache);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			// The exact length is known, so the body is streamed without buffering or chunking.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			long length = conn.getContentLength();
			// The loadable may refuse the reply on its status or length; that counts as a cancel.
			if (!loadable.onResponseStart(code, length)) {
				loadable.onCancel();
				return;
			}
			// 4xx and 5xx bodies come from the error stream, which may be null; then the content
			// is empty.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			byte[] content = in == null ? new byte[0] : readAll(in, loadable, length);
			// Any code but 200, even 201 or a 3xx, is a failure, with the body passed along.
			if (code != HttpURLConnection.HTTP_OK) {
				deliverFailure(loadable, new IOException("HTTP " + code + " for " + url), content);
				return;
			}
			if (rc.isCancelled()) {
				loadable.onCancel();
				return;
			}
			// String loadables get UTF-8 text; others get the raw bytes.
			if (loadable instanceof StringLoadable) {
				loadable.onSuccess(new String(content, "UTF-8"));
			} else {
				loadable.onSuccess(content);
			}
		} catch (IOException e) {
			deliverFailure(loadable, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void deliverFailure(BaseLoadable loadable, Throwable error) {
		deliverFailure(loadable, error, null);
	}

	private static void deliverFailure(BaseLoadable loadable, Throwable error, byte[] content) {
		if (loadable instanceof StringLoadable) {
			String text = null;
			if (content != null) {
				try {
					text = new String(content, "UTF-8");
				} catch (IOException e) {
					text = null;
				}
			}
			loadable.onFailure(error, text);
		} else {
			loadable.onFailure(error, content);
		}
	}

	private static byte[] readAll(InputStream in, BaseLoadable loadable, long length) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				if (loadable != null) {
					// length is -1 when the server sends no length, and the int cast cuts lengths
					// above 2 GB.
					loadable.onProgress((int) length, out.size());
				}
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	/**
	 * The parameters as key=value pairs, URL-encoded in UTF-8 and joined by '&', less the keys
	 * given.
	 */
	static String encodeForm(JsonObject params, String[] skip) throws IOException {
		StringBuilder builder = new StringBuilder();
		for (String key : params.keys()) {
			boolean skipped = false;
			for (String s : skip) {
				if (s.equals(key)) {
					skipped = true;
				}
			}
			if (skipped) {
				continue;
			}
			if (builder.length() > 0) {
				builder.append('&');
			}
			// Form encoding: "a b&c" becomes "a+b%26c".
			builder.append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(params.get(key).toString(), "UTF-8"));
		}
		return builder.toString();
	}

	/**
	 * Each parameter as key=value with the value cut to 50 characters, signed by ApiClient.md5Sign.
	 */
	static String sign(JsonObject params, String secret) {
		ArrayList<String> list = new ArrayList<String>();
		for (String key : params.keys()) {
			String value = params.get(key).toString();
			// Only the first 50 characters of a value are signed; a 60-character value is signed
			// by its first 50.
			if (value.length() > 50) {
				value = value.substring(0, 50);
			}
			list.add(key + "=" + value);
		}
		return ApiClient.md5Sign(list.toArray(new String[list.size()]), secret);
	}
}

/*
 * Sends one local file to the upload service as a signed multipart POST and records the server's
 * answer for FileUploadThread. start3 checks the file and starts that thread, which calls
 * collectFileInfo, then buildRequest. buildRequest adds type-specific fields, signs them with
 * signParams, and passes them to postFile. postFile writes videoId or errorReason, which the
 * thread then reads. The cancel flag is also read only by that thread.
 */
package com.meltavex.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FileUploader {
	private String appId = null;
	private String secret = null;
	private String userId = null;
	private String token = null;
	String filePath = null;
	private File file = null;
	UploadEventListener listener = null;
	private String fileName = null;
	/**
	 * The same key identifies the task in UploadManager and the entry in UploadPrefs.
	 */
	String taskKey = "";
	// 上传完成后的videoId
	String videoId = null;
	/**
	 * Setting this does not stop a request in progress; it only suppresses the failed-video error
	 * callback.
	 */
	boolean cancelled = false;
	private HttpClient httpClient = null;
	private static String videoExtension = "mp4";
	private static String textExtension = "txt";
	/**
	 * Return codes of postFile and buildRequest.
	 */
	private static int SUCCESS = 1;
	static int FAILURE = 0;
	private static String clientType = "61";
	Context context = null;
	String errorReason = null;

	// 上传类型
	MediaType uploadType = MediaType.Video;

	/**
	 * Static, so all uploaders share one counter; postFile resets it to 0 when it starts.
	 */
	static int progressCount = 0;

	public FileUploader(String appId, String secret, String userId,
			String token, String filePath, Context context, String taskKey,
			MediaType uploadType, UploadEventListener listener) {

		this.appId = appId;
		this.secret = secret;
		this.userId = userId;
		this.token = token;
		this.filePath = filePath;
		this.file = new File(filePath);
		this.context = context;
		this.taskKey = taskKey;
		this.uploadType = uploadType;

		// Each uploader owns its own pooled client.
		this.httpClient = createHttpClient();
		this.listener = listener;
	}

	/**
	 * The string fields are signed before the file part is added, so the signature covers only
	 * those fields. Image uploads get no process_* fields. Exceptions from postFile propagate to
	 * the caller.
	 */
	int buildRequest(FileInfo fileInfo) {
		Map<String, String> formFileds = new HashMap<String, String>();
		formFileds.put("appId", appId);
		formFileds.put("checksum", fileInfo.md5);
		formFileds.put("size", Long.toString(fileInfo.size));
		// modifiedTime is the current clock time set by collectFileInfo, not the file's
		// modification time.
		formFileds.put("timestamp", Long.toString(fileInfo.modifiedTime));
		formFileds.put("token", token);

		if (uploadType == MediaType.Log) {
			formFileds.put("process_type", "renren-log");
			formFileds.put("process_callback", "talklog");
			formFileds.put("process_params", "userId=" + userId);
		} else if (uploadType == MediaType.Video) {
			formFileds.put("process_type", "short_video");
			formFileds.put("process_callback", "videoserver/api/callback");
			formFileds.put("process_params", "userId=" + userId + "&version="
					+ "8.0.6" + "&appid=" + appId + "&timstamp="
					+ Long.toString(fileInfo.modifiedTime) + "&network=" + "x");
		}
		// 参数签名
		formFileds.put("signature", signParams(formFileds));
		// The signature becomes one more string part here, alongside the fields it was computed
		// from.
		Map<String, ContentBody> formFields2 = new HashMap<String, ContentBody>();
		try {

			for (Map.Entry<String, String> field : formFileds.entrySet()) {
				formFields2.put(field.getKey(), new StringBody(field
						.getValue()));
			}

			// A type other than these three gets no blob_body part.
			if (uploadType == MediaType.Log) {
				formFields2.put("blob_body", new FileBody(this.file,
						"text/plain"));
			} else if (uploadType == MediaType.Video) {
				formFields2.put("blob_body", new FileBody(this.file,
						"video/mp4"));
			} else if (uploadType == MediaType.Image) {
				formFields2.put("blob_body", new FileBody(this.file,
						"image/jpeg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postFile(formFields2);
	}

	/**
	 * Hashes the file in 1024-byte chunks and returns null if the path is not a regular file or
	 * reading fails. The %032x pad restores leading zeros that BigInteger drops: a digest whose
	 * first byte is 0x0a would otherwise print 31 digits.
	 */
	private String computeFileMd5(File file) {
		if (file.isFile()) {
			MessageDigest digest = null;
			FileInputStream in;
			byte buffer[] = new byte[1024];
			int len;
			try {
				digest = MessageDigest.getInstance("MD5");
				in = new FileInputStream(file);
				while ((len = in.read(buffer, 0, 1024)) != -1) {
					digest.update(buffer, 0, len);
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			BigInteger bigInt = new BigInteger(1, digest.digest());
			return String.format("%032x", bigInt);
		}
		return null;
	}

	/**
	 * Converts each byte to two lowercase hex digits, for example byte 0x0A becomes "0a". Returns
	 * null if hashing throws.
	 */
	private String md5(String string) {
		String result = null;

		try {

			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(string.getBytes("UTF-8"));
			if (hash != null) {
				StringBuilder hexString = new StringBuilder(2 * hash.length);
				for (byte b : hash) {
					if ((0xFF & b) < 0x10) {
						hexString.append("0");
					}
					hexString.append(Integer.toHexString(0xFF & b));
				}
				result = hexString.toString();
			}

		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Sorts the keys, joins them as key=value pairs with "&", appends "&" and the secret, and
	 * returns the MD5 of that string. For example {token=t, appId=a} becomes
	 * "appId=a&token=t&<secret>". A null value is joined as the text "null". An empty map makes
	 * list.get(0) throw, which returns null.
	 */
	private String signParams(Map<String, String> formFileds) {
		String ret = null;
		Set<String> set = formFileds.keySet();
		List<String> list = new ArrayList<String>(set);
		// 按照键排序
		Collections.sort(list);
		String paramsData = null;
		try {
			paramsData = list.get(0) + "=" + formFileds.get(list.get(0));
			for (int i = 1; i < list.size(); i++) {
				paramsData += "&" + list.get(i) + "="
						+ formFileds.get(list.get(i));
			}
			paramsData += "&" + this.secret;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		ret = md5(paramsData);
		return ret;
	}

	/**
	 * Logs the current thread's stack at verbose level before passing the error to the listener.
	 */
	final void reportError(Exception e, int errorCode) {
		Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
		StackTraceElement[] ss = map.get(Thread.currentThread());
		for (StackTraceElement s : ss) {
			Log.v("upload_test", s.toString());
		}

		if (listener != null) {
			listener.onError(new UploadEvent(errorCode, e.toString()));
		}
	}

	/**
	 * 上传文件并解析服务端返回
	 */
	private int postFile(Map<String, ContentBody> formFields) {
		int ret = FAILURE;
		String uri = ResumableUploader.BASE_URL + "/uploadFile";
		HttpPost post = new HttpPost(uri);
		progressCount = 0;
		final long length = file.length();
		// 每10次进度回调通知一次
		ProgressMultipartBody reqEntity = new ProgressMultipartBody(
				HttpMultipartMode.BROWSER_COMPATIBLE, new ProgressListener() {

					@Override
					public void onProgress(long count) {
						// Only every 10th callback is reported, as a percentage of the file
						// length. For example, count 5000 with length 20000 reports 25.
						if (listener != null) {
							progressCount++;
							if (progressCount >= 10) {
								listener.onProgress((int) ((float) count
										/ length * 100));
								progressCount = 0;
							}
						}
					}

				});
		Set<Map.Entry<String, ContentBody>> entrys = formFields.entrySet();
		for (Map.Entry<String, ContentBody> entry : entrys) {
			reqEntity.addPart(entry.getKey(), entry.getValue());

		}
		post.setEntity(reqEntity);

		try {
			HttpResponse response = httpClient.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			Log.d("shortvideo_test", "uri=" + uri + " statusCode=" + statusCode
					+ " fileLength=" + length);
			// This throw is wrapped and rethrown by the catch below, so the thread reports it as
			// ERROR_UPLOAD.
			if (statusCode != HttpStatus.SC_OK) {
				throw new RuntimeException("Upload failed.");
			}
			String respone = EntityUtils.toString(response.getEntity());
			// An empty body leaves ret at FAILURE without setting errorReason.
			if (!TextUtils.isEmpty(respone)) {
				JSONObject jsonObject = new JSONObject(respone);
				// getString throws if the key is absent, which also ends in the catch.
				String result = jsonObject.getString("result");
				Log.d("shortvideo_test", "uri=" + uri + " respone=" + respone);
				if (result.equals("success")) {
					ret = SUCCESS;
					if (uploadType == MediaType.Video) {
						// 同步video id
						String tempId = jsonObject.getString("video_id");
						// An empty video_id leaves videoId unchanged, so the thread treats the
						// upload as failed.
						if (!TextUtils.isEmpty(tempId)) {
							videoId = tempId;
						}
					} else if (uploadType == MediaType.Image) {
						videoId = jsonObject.getString("url");
					}

				} else {
					ret = FAILURE;
					errorReason = jsonObject.getString("reason");
				}

			}
		} catch (Exception e) {
			// The request is aborted before rethrowing; the finally block then releases the
			// connection back to the pool on every path.
			post.abort();
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			post.releaseConnection();
		}
		return ret;
	}

	/**
	 * Returns null if the MD5 cannot be produced. Size and timestamp are set only when the MD5
	 * succeeds.
	 */
	@SuppressLint("NewApi")
	final FileInfo collectFileInfo() {
		FileInfo fileInfo = new FileInfo();
		String fileName = file.getName();
		fileInfo.fileName = fileName;
		try {
			fileInfo.md5 = computeFileMd5(file);
			if (fileInfo.md5 == null) {
				Log.e("upload", "File: " + filePath + " can not get MD5!");
				fileInfo = null;
			} else {
				fileInfo.size = file.length();
				fileInfo.modifiedTime = System.currentTimeMillis();
			}
		} catch (Exception e) {
			fileInfo = null;
			e.printStackTrace();
			Log.e("upload", "read error:" + e.toString());
		}
		return fileInfo;
	}

	/**
	 * Registers http on port 80 and https on port 443. Pool size comes from RETRY_COUNT, the
	 * connect timeout is 10 s, and the read timeout is TIMEOUT_MS.
	 */
	private HttpClient createHttpClient() {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		PoolingClientConnectionManager cm = new PoolingClientConnectionManager(schemeRegistry);
		cm.setMaxTotal(UploadConstants.RETRY_COUNT);
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, UploadConstants.TIMEOUT_MS);
		return new DefaultHttpClient(cm, params);
	}

	/**
	 * The file check runs on the caller's thread. If it fails, the error callback and task removal
	 * also happen there, and no thread is started.
	 */
	public void start3() {
		if (file.exists() && file.isFile()) {
			new FileUploadThread(this).start();
		} else {
			String message = "File:" + filePath
					+ " isn't correct or isn't existed!";
			if (listener != null) {

				listener.onError(new UploadEvent(UploadEvent.ERROR_FILE_INFO,
						message));
			}
			UploadManager.getInstance(context).removeTask(taskKey);
		}
	}

	/**
	 * 取消上传
	 */
	public void cancel() {
		this.cancelled = true;
	}
}

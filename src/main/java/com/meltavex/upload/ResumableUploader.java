/*
 * Uploads one mp4 or txt file to the server in blocks of BLOCK_SIZE bytes, with one signed
 * multipart POST per block. start2 checks the file and hands this object to an UploadThread, which
 * calls prepareFileInfo and then runUpload; runUpload reads each block with readBlock and sends it
 * through uploadBlock and sendBlock. Each successful response feeds request_id and name into the
 * next block's parameters, and the last block's response supplies videoId. Retries, cancellation
 * and progress run through the fields failureCount and cancelled and the static progressCounter.
 */
package com.meltavex.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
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
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 可恢复上传
 * 
 *
 */
public class ResumableUploader {

	/**
	 * Base address for block uploads; sendBlock appends "/resumeUpload" to it.
	 */
	public static String BASE_URL = "http://upload.media.example";
	private static String VIDEO_EXT = "mp4";
	private static String TEXT_EXT = "txt";
	/**
	 * uploadBlock, sendBlock and runUpload return these codes; UploadThread compares its result
	 * against FAILURE_CODE, so that one is package-visible.
	 */
	private static int SUCCESS_CODE = 1;
	static int FAILURE_CODE = 0;
	private static String SOURCE_TYPE = "61";
	/**
	 * Counts progress callbacks since the last report; static, so all uploader instances share and
	 * reset it.
	 */
	static int progressCounter = 0;
	/** 应用本身的appId */
	private String appId = null;
	/**
	 * Appended to the sorted parameter string before hashing in signParams; it is not added as a
	 * request field itself.
	 */
	private String secret = null;
	/** 用户Id */
	private String userId = null;
	/** 用户令牌 */
	private String token = null;
	/** 上传文件的路径 */
	String filePath = null;
	/**
	 * Opened afresh by readBlock for every block and by computeFileMd5 for the whole-file digest.
	 */
	private File file = null;
	/** 文件信息 */
	FileInfo fileInfo = null;
	/** 文件Block数量 */
	private int blockCount = -1;
	/** 文件大小，以字节为单位 */
	private long fileSize = -1;
	/** 错误计数器 */
	private int failureCount = 0;
	/**
	 * May be null; every callback site checks it first.
	 */
	UploadEventListener listener = null;
	private String fileId = null;
	/**
	 * Key under which UploadManager registered this uploader; passed back to removeTask when the
	 * upload ends.
	 */
	String uploadKey = "";
	/*
	 * 服务端生成，返回的key
	 */
	String videoId = null;
	/*
	 * 服务端返回的上一次请求id
	 */
	private String lastRequestId = null;
	/*
	 * 上传文件名称
	 */
	private String fileName = null;
	/** 上传任务是否被取消 */
	boolean cancelled = false;
	/** 断点续传时的起始block index */
	private int resumeIndex = 0;
	Context context = null;
	/**
	 * Built once in the constructor and reused for every block.
	 */
	private HttpClient httpClient = null;

	/**
	 * Only stores its arguments and builds the HTTP client; the file itself is not checked until
	 * start2.
	 */
	public ResumableUploader(String appId, String secret, String userId,
			String token, String filePath, Context context, String key,
			UploadEventListener listener) {
		this.appId = appId;
		this.secret = secret;
		this.userId = userId;
		this.token = token;
		this.filePath = filePath;
		this.file = new File(filePath);
		this.context = context;
		this.uploadKey = key;
		this.httpClient = createHttpClient();
		this.listener = listener;
	}

	/**
	 * Builds the parameter set for one block and sends it. The offset is blockIndex * BLOCK_SIZE,
	 * so block 2 starts at 4194304. The block data reaches the signature only through the checksum
	 * field, the block's own MD5, because the blob part is added after signing.
	 */
	private int uploadBlock(UploadBlock block) {
		String sign = null;
		Map<String, String> map = new HashMap<String, String>();
		map.put(UploadConstants.KEY_APP_ID, appId);
		map.put(UploadConstants.KEY_CHECKSUM, String.valueOf(block.md5));
		map.put("file_size", Long.toString(fileSize));
		long offset = block.blockIndex * UploadConstants.BLOCK_SIZE;
		map.put("offset", Long.toString(offset));
		map.put("block_size", String.valueOf(block.blockLength));

		// The first block sends no name and a last_request_id of "0". Later blocks send the name
		// and request id from the previous block's response, so blocks must go out in order, each
		// after the previous one succeeded.
		if (block.blockIndex != 0) {
			map.put(UploadConstants.KEY_NAME, fileName);
		}
		if (block.blockIndex == 0) {
			map.put("last_request_id", String.valueOf(0));
		} else {
			map.put("last_request_id", lastRequestId);
		}
		map.put("token", token);
		map.put("process_type", "short_video");
		map.put("process_callback", "videoserver/api/callback");
		map.put("process_params", "userId=" + userId);
		map.put(UploadConstants.KEY_TIMESTAMP,
				Long.toString(block.timestamp));
		// Signed after every other field is in the map and before the signature key is added, so
		// the hash covers all fields but itself.
		sign = signParams(map);
		map.put(UploadConstants.KEY_SIGNATURE, sign);
		String name = block.getName();
		Map<String, ContentBody> parts = new HashMap<String, ContentBody>();

		// Any exception while wrapping fields is printed, and the request is still sent with the
		// parts built so far.
		try {
			Iterator<Entry<String, String>> iterator2 = map.entrySet()
					.iterator();
			Entry<String, String> e;
			ContentBody part;
			while (iterator2.hasNext()) {
				e = iterator2.next();
				part = new StringBody(e.getValue());
				parts.put(e.getKey(), part);
			}
			ByteArrayBody file_body = new ByteArrayBody(block.getData(), name);
			parts.put(UploadConstants.KEY_BLOB_BODY, file_body);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sendBlock(parts, block.blockIndex);
	}

	/**
	 * Returns SUCCESS_CODE only for HTTP 200 with a body whose result is "success". An empty body
	 * or another result gives FAILURE_CODE, which runUpload retries. A non-200 status, a missing
	 * JSON key or an I/O error aborts the request and is rethrown as a RuntimeException, which
	 * makes runUpload stop.
	 */
	private int sendBlock(Map<String, ContentBody> parts, final int blockIndex) {
		int ret = FAILURE_CODE;
		String uri = BASE_URL + "/resumeUpload";
		HttpPost request = new HttpPost(uri);
		progressCounter = 0;
		ProgressMultipartBody multipart = new ProgressMultipartBody(
				HttpMultipartMode.BROWSER_COMPATIBLE, new ProgressListener() {
					
					@Override
					public void onProgress(long writtenBytes) {
						// Reports only every tenth write. Percent is (blockIndex * BLOCK_SIZE +
						// bytes written) / file size: block 1 with 1048576 bytes written of a
						// 5242880-byte file gives 3145728 / 5242880 = 60. writtenBytes includes
						// multipart headers, so the figure can run slightly ahead of the file
						// data.
						if (listener != null) {
							progressCounter ++;
							if (progressCounter < 10) {
								return;
							}
							long value = ((long)blockIndex) * UploadConstants.BLOCK_SIZE + writtenBytes;
							float p =  (float)value / (float)fileInfo.size;
							int progress = (int) (p * 100);
							listener.onProgress(progress);
							progressCounter = 0;
						}
					}
				});

		Iterator<Entry<String, ContentBody>> iterator1 = parts.entrySet()
				.iterator();
		Entry<String, ContentBody> m;
		while (iterator1.hasNext()) {
			m = iterator1.next();
			multipart.addPart(m.getKey(), m.getValue());
		}
		request.setEntity(multipart);
		try {
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String respString = EntityUtils.toString(response.getEntity());
				if (!TextUtils.isEmpty(respString)) {
					Log.d("shortvideo_test", "uri=" + uri + " "
							+ "respone=" + respString);
					JSONObject json = new JSONObject(respString);
					String result = json.getString("result");
					if (result.equals("success")) {
						ret = SUCCESS_CODE;
						String requestId = json.getString("request_id");
						String name = json.getString(UploadConstants.KEY_NAME);
						// Empty values keep the request id and name from the previous block.
						if (!TextUtils.isEmpty(requestId)) {
							lastRequestId = requestId;
						}
						if (!TextUtils.isEmpty(name)) {
							fileName = name;
						}
						// video_id is kept only from the final block's response; UploadThread
						// reports success only when it is set.
						if (blockIndex >= blockCount - 1) {
							String vid = json.getString("video_id");
							if (!TextUtils.isEmpty(vid)) {
								videoId = vid;
							}
						}
					}
				}
			} else {
				throw new RuntimeException("Upload failed.");
			}
		} catch (Exception e) {
			request.abort();
			throw new RuntimeException(e);
		} finally {
			// Runs in every case. The pool allows RETRY_COUNT (1) connection in total, so an
			// unreleased one would leave the next block's request waiting for a connection.
			request.releaseConnection();
		}
		return ret;
	}

	/**
	 * Reads block blockIndex through a fresh stream positioned at blockIndex * BLOCK_SIZE. Returns
	 * UploadBlock.EMPTY when the position is at or past the end, or on any read error; runUpload
	 * counts that as a failed attempt.
	 */
	@SuppressLint("NewApi")
	private UploadBlock readBlock(int blockIndex) {
		UploadBlock block = UploadBlock.EMPTY;
		String fileName = file.getName();
		int blockSize = UploadConstants.BLOCK_SIZE;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(this.file);
			FileChannel fc = fis.getChannel();
			fc.position(fc.position() + blockIndex * blockSize);
			ByteBuffer buff = ByteBuffer.allocate(blockSize);
			int readSize = fc.read(buff);
			if (readSize == -1) {
				return block;
			}
			byte[] data = buff.array();
			// The last block of a 5242880-byte file, index 2, reads 1048576 bytes, and its array
			// is trimmed to that length so the MD5 and blob cover only real data.
			if (readSize != blockSize) {
				data = Arrays.copyOf(data, readSize);
			}
			String name = fileName + "." + blockIndex;
			block = new UploadBlock(name, data);
			block.blockLength = readSize;
			block.blockIndex = blockIndex;
			block.totalBlocks = blockCount;
			block.tag = "test";
			block.fileSize = fileSize;
			block.fileId = fileId;
			// The block's own MD5 becomes the checksum field, and the timestamp set next is signed
			// along with it.
			block.md5 = md5Hex(data);
			block.timestamp = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("upload", "read error:" + e.toString());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
		return block;
	}

	/**
	 * Streams the whole file through MD5 in 1024-byte chunks and returns 32 lowercase hex digits;
	 * %032x restores the leading zeros that BigInteger drops. Returns null for a path that is not
	 * a regular file or on any read error.
	 */
	private String computeFileMd5(File file) {
		String rst = null;
		if (file.isFile()) {
			byte[] buf = new byte[1024];
			MessageDigest md5 = null;
			try {
				md5 = MessageDigest.getInstance("MD5");
				FileInputStream is = new FileInputStream(file);
				int len = -1;
				while ((len = is.read(buf, 0, buf.length)) != -1) {
					md5.update(buf, 0, len);
				}
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				return rst;
			}
			rst = String.format("%032x", new BigInteger(1, md5.digest()));
		}
		return rst;
	}

	/**
	 * Sorts the keys, joins them as key=value with "&", appends "&" plus the secret and returns
	 * the MD5 hex. For {b=2, a=1} the hashed string is "a=1&b=2&" followed by the secret. A null
	 * value appears as "null", and an empty map makes list.get(0) throw, so null is returned.
	 */
	private String signParams(Map<String, String> params) {
		String str = null;

		Set<String> sets = params.keySet();
		List<String> list = new ArrayList<String>(sets);
		Collections.sort(list);
		try {
			str = list.get(0) + "=" + params.get(list.get(0));

			for (int i = 1; i < list.size(); i++) {
				str += "&" + list.get(i) + "=" + params.get(list.get(i));
			}
			str += "&" + secret;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return md5String(str);
	}

	/**
	 * The 0x10 check pads single-digit bytes, so 0x0a becomes "0a" and each byte yields two
	 * characters.
	 */
	private String md5Hex(byte[] bytes) {
		byte[] md5;
		try {
			md5 = MessageDigest.getInstance("MD5").digest(bytes);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		StringBuilder sb = new StringBuilder(md5.length * 2);
		for (byte b : md5) {
			if ((b & 0xFF) < 0x10)
				sb.append("0");
			sb.append(Integer.toHexString(b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * Logs the current thread's stack at verbose level, then passes the exception's toString to
	 * the listener as an UploadEvent of the given type.
	 */
	void reportError(Exception e, int type) {

		StackTraceElement[] stes = Thread.getAllStackTraces().get(
				Thread.currentThread());
		for (StackTraceElement s : stes) {
			Log.v("upload_test", s.toString());
		}

		if (this.listener != null) {
			String msg = e.toString();
			UploadEvent ev = new UploadEvent(type, msg);
			listener.onError(ev);
		}
	}

	/**
	 * 是否允许上传相应后缀的文件
	 * 
	 * @param filePath
	 * @return 如果允许上传返回true, 否则返回false.
	 */
	private boolean isAllowedExtension(String filePath) {
		// Allow mp4 or txt only.
		int index = filePath.lastIndexOf('.');
		String ext = null;
		// Takes the text after the last dot and compares it case-sensitively: "a.mp4" passes,
		// while "a.MP4", "a." and "a" do not.
		if (index > -1 && index < filePath.length()) {
			ext = filePath.substring(index + 1, filePath.length());
		}
		if (!TextUtils.isEmpty(ext)
				&& (ext.equals(VIDEO_EXT) || ext.equals(TEXT_EXT))) {
			return true;
		}
		return false;
	}

	/**
	 * Same hex encoding as md5Hex over the UTF-8 bytes of str; any failure yields null.
	 */
	private String md5String(String str) {
		String s = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] md5 = md.digest(str.getBytes("UTF-8"));
			if (md5 != null) {
				StringBuilder sb = new StringBuilder(md5.length * 2);
				for (byte b : md5) {
					if ((b & 0xFF) < 0x10)
						sb.append("0");
					sb.append(Integer.toHexString(b & 0xFF));
				}
				s = sb.toString();
			}
		} catch (Exception e) {
			// donothing
		}
		return s;
	}

	/**
	 * Ceiling division of the current file length by BLOCK_SIZE, also caching that length in
	 * fileSize. A 5242880-byte file gives 2 full blocks plus 1 for the remainder, 3 in all; an
	 * empty file gives 0.
	 */
	private int computeBlockCount() {
		long size = file.length();
		long extensionSize = 0;
		if (size % UploadConstants.BLOCK_SIZE != 0) {
			extensionSize = 1;
		}
		blockCount = (int) (size / UploadConstants.BLOCK_SIZE + extensionSize);
		fileSize = size;
		return blockCount;
	}

	/**
	 * Fills fileInfo with the name, whole-file MD5 and size; modifiedTime receives the current
	 * time. On an MD5 or other failure fileInfo is set to null, which UploadThread takes as the
	 * signal to stop. Must run before runUpload, because progress in sendBlock divides by
	 * fileInfo.size.
	 */
	@SuppressLint("NewApi")
	final void prepareFileInfo() {
		if (fileInfo == null) {
			fileInfo = new FileInfo();
		}
		String name = this.file.getName();
		try {
			fileInfo.fileName = name;
			fileInfo.md5 = computeFileMd5(file);
			if (fileInfo.md5 == null) {
				String msg = "File: " + filePath + " can not get MD5!";
				Log.e("upload", msg);
				fileInfo = null;
				return;
			}
			fileInfo.size = this.file.length();
			fileInfo.modifiedTime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			fileInfo = null;
		}
	}

	/**
	 * Sends blocks from resumeIndex to blockCount in order. A failed read or a FAILURE_CODE reply
	 * decrements i so the same block is retried. failureCount is not reset between blocks, so
	 * three failed attempts over the whole upload end it. Success needs i == blockCount at the
	 * end: with 3 blocks the loop exits at i = 3, while a break leaves i lower. An empty file
	 * skips the loop and returns SUCCESS_CODE.
	 */
	final int runUpload() {
		int ret = FAILURE_CODE;
		computeBlockCount();
		int i = resumeIndex;
		for (; i < blockCount; i++) {
			// If task is cancelled, break directly.
			if (cancelled) {
				return FAILURE_CODE;
			}
			UploadBlock block = readBlock(i);
			if (block.equals(UploadBlock.EMPTY)) {
				// A block that can't be read counts as a failed attempt.
				i--;
				failureCount++;
				if (failureCount >= 3) {
					break;
				}
				continue;
			}
			try {
				int state = uploadBlock(block);
				if (state == FAILURE_CODE) {
					i--;
					failureCount++;
					if (failureCount >= 3) {
						break;
					}
				}

			} catch (Exception e) {
				// An exception from sendBlock is reported here and ends the loop, unlike a
				// FAILURE_CODE reply, which is retried.
				reportError(e, UploadEvent.ERROR_UPLOAD);
				break;
			}

		}

		if (i == blockCount) {
			ret = SUCCESS_CODE;
		}
		return ret;
	}

	/**
	 * Pooled client for http and https, limited to RETRY_COUNT connections in total, with a 10 s
	 * connect timeout and a TIMEOUT_MS (120 s) socket read timeout.
	 */
	private HttpClient createHttpClient() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		PoolingClientConnectionManager cm = new PoolingClientConnectionManager(registry);
		cm.setMaxTotal(UploadConstants.RETRY_COUNT);
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
		HttpConnectionParams.setSoTimeout(params, UploadConstants.TIMEOUT_MS);
		return new DefaultHttpClient(cm, params);
	}

	/**
	 * Start upload file.
	 */
	public void start2() {
		// The file must exist, be a regular file and end in .mp4 or .txt. Otherwise the error goes
		// to the listener and the task is removed from UploadManager, which registered it before
		// this call, so the same key can be started again.
		if (!file.exists() || !file.isFile() || !isAllowedExtension(filePath)) {
			String log = "File:" + filePath + " isn't correct or "
					+ "isn't existed!";
			if (listener != null) {
				UploadEvent ev = new UploadEvent(UploadEvent.ERROR_FILE_INFO,
						log);
				listener.onError(ev);
			}
			UploadManager.getInstance(this.context).removeTask(uploadKey);
			return;
		}
		// All reading, hashing and network work runs on the new thread, and listener callbacks
		// arrive from there.
		UploadThread uploadThread = new UploadThread(this);
		uploadThread.start();
	}

	/**
	 * Stop upload task.
	 */
	public void cancel() {
		// Takes effect at the next block boundary in runUpload; a block already being sent
		// finishes first.
		cancelled = true;
	}
}

/*
 * Keeps one process-wide registry of running uploads, keyed by an MD5 of the file's last-modified
 * time and path. startUpload picks a FileUploader or a ResumableUploader by isResume, rejects a
 * key already present in that kind's map, then registers and starts the new uploader. Uploaders
 * call removeTask when they end, and pause cancels the one registered for a path. getInstance must
 * get a non-null Context at least once, because the uploaders receive the stored one.
 */
package com.meltavex.upload;

import android.content.Context;

import java.io.File;
import java.security.MessageDigest;
import java.util.HashMap;

public class UploadManager {

	private static UploadManager instance;
	/**
	 * Holds the first non-null Context passed to getInstance; later arguments are ignored.
	 */
	private static Context context = null;
	private static String appId = null;
	private static String secret = null;
	private static String userId = null;
	private static String token = null;
	private static boolean isResumable = false;
	/**
	 * Maps file keys to FileUploader for non-resumable uploads; resumableUploads maps keys to
	 * ResumableUploader.
	 */
	private HashMap uploadingFiles = new HashMap();

	private HashMap resumableUploads = new HashMap();

	private UploadManager() {
	}

	/**
	 * Returns null until some call supplies a non-null Context; after that every call returns the
	 * same instance.
	 */
	public synchronized static UploadManager getInstance(Context context) {
		if (UploadManager.context == null) {
			UploadManager.context = context;
		}
		if (UploadManager.context == null) {
			return null;
		}
		if (instance == null) {
			instance = new UploadManager();
		}
		return instance;
	}

	/**
	 * MD5 hex of the lastModified millis followed by the path: modified 123 with "/a.mp4" hashes
	 * "123/a.mp4". Touching the file changes its key, so pause then finds nothing for the running
	 * upload. A missing file yields the empty string, shared by all missing paths.
	 */
	private String buildFileKey(String filePath) {
		String key = "";
		File file = new File(filePath);
		if (file == null || !file.exists()) {
			return key;
		}
		long modified = file.lastModified();
		String keyString = modified + filePath;
		key = md5String(keyString);
		return key;
	}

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

	/*
	 * 内部接口，上传结束时，清理上传队列
	 */
	public void removeTask(String uploadKey) {
		// Checks the non-resumable map first; if the same key sits in both maps, one call removes
		// only the non-resumable entry.
		if (uploadingFiles.containsKey(uploadKey)) {
			uploadingFiles.remove(uploadKey);
		} else {
			resumableUploads.remove(uploadKey);
		}
	}

	/**
	 * 开始上传
	 * 
	 * @param filePath
	 *            上传文件完整路径
	 * @param userId
	 *            用户id
	 * @param appId
	 *            应用标识
	 * @param secret
	 *            应用签名密钥
	 * @param token
	 *            用户标识，如sessionkey
	 * @param isResume
	 *            是否断点续传
	 * @param mediaType
	 *            视频、日志或图片
	 * @param listener
	 *            上传状态回调
	 */
	public void startUpload(String appId, String secret, String filePath,
			String userId, String token, boolean isResume, MediaType mediaType,
			UploadEventListener listener) {
		// Credentials are stored in static fields and overwritten by each call; the uploaders
		// receive them as arguments.
		UploadManager.appId = appId;
		UploadManager.secret = secret;
		UploadManager.userId = userId;
		UploadManager.token = token;
		
		UploadManager.isResumable = isResume;
		String key = buildFileKey(filePath);
		// The duplicate check is per map, so the same file may run as resumable and non-resumable
		// at the same time.
		if (!isResume) {
			boolean isUploading = uploadingFiles.containsKey(key);
			if (isUploading) {
				if (listener != null) {
					listener.onError(new UploadEvent(UploadEvent.ERROR_UPLOAD,
							"file is uploading"));
				}
				return;
			}

			FileUploader uploader = null;
			uploader = new FileUploader(appId, secret, userId, token, filePath,
					UploadManager.context, key, mediaType, listener);

			// Registered before starting, so a second startUpload for the same key is rejected
			// while this one runs.
			uploadingFiles.put(key, uploader);
			uploader.start3();
		} else {
			boolean isUploading = resumableUploads.containsKey(key);
			if (isUploading) {
				if (listener != null) {
					listener.onError(new UploadEvent(UploadEvent.ERROR_UPLOAD,
							"file is uploading"));
				}
				return;
			}
			ResumableUploader resumeUploader = new ResumableUploader(appId,
					secret, userId, token, filePath, UploadManager.context, key,
					listener);
			resumableUploads.put(key, resumeUploader);
			resumeUploader.start2();
		}		
	}

	/**
	 * Rebuilds the key from the path and cancels the matching task; the entry stays registered
	 * until the uploader itself calls removeTask.
	 */
	public void pause(String fileName) {
		String key = buildFileKey(fileName);
		if (uploadingFiles.containsKey(key)) {
			boolean isUploading = uploadingFiles.containsKey(key);
			if (isUploading) {
				FileUploader uploader = (FileUploader) uploadingFiles.get(key);
				if (uploader != null) {
					uploader.cancel();
				}
			}
		} else {
			boolean isUploading = resumableUploads.containsKey(key);
			if (isUploading) {
				ResumableUploader uploader = (ResumableUploader) resumableUploads
						.get(key);
				if (uploader != null) {
					uploader.cancel();
				}
			}
		}
	}
}

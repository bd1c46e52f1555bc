/*
 * Runs one upload off the calling thread: it asks the uploader for file info, sends the signed
 * request, then turns the result into listener callbacks. Every exit path, including a thrown
 * exception, removes the task from UploadManager by taskKey. The uploader's videoId, errorReason
 * and cancelled fields are read here after buildRequest has set them.
 */
package com.meltavex.upload;

import android.text.TextUtils;

class FileUploadThread extends Thread {

	final FileUploader uploader;

	public FileUploadThread(FileUploader uploader) {
		this.uploader = uploader;

	}

	@Override
	public void run() {
		try {
			// Null means the MD5 could not be computed or reading failed; nothing is sent in that
			// case.
			FileInfo fileInfo = uploader.collectFileInfo();
			if (fileInfo == null) {
				String message = "File:" + uploader.filePath
						+ " can not get file info!";
				if (uploader.listener != null) {
					uploader.listener.onError(new UploadEvent(
							UploadEvent.ERROR_FILE_INFO, message));
				}
				UploadManager.getInstance(uploader.context).removeTask(
						uploader.taskKey);
				return;
			}
			// FAILURE means the server replied with a result other than "success", and errorReason
			// then holds its "reason". A non-200 status or a JSON error throws instead and ends in
			// the catch below.
			int state = uploader.buildRequest(fileInfo);
			if (state == FileUploader.FAILURE) {
				if (uploader.listener != null) {
					uploader.listener.onError(new UploadEvent(
							UploadEvent.ERROR_UPLOAD,
							uploader.errorReason));
				}
				UploadManager.getInstance(uploader.context).removeTask(
						uploader.taskKey);
			} else {
				if (uploader.listener != null) {

					// A video counts as done only with a non-empty id. If cancel() was called, a
					// missing id produces no callback at all, but the task is still removed.
					if (uploader.uploadType == MediaType.Video) {
						// 在上传完成的时候需要保证videoID不為空
						if (!TextUtils.isEmpty(uploader.videoId)) {
							// The saved prefs entry is cleared only on Video and Log success;
							// Image success leaves it in place.
							uploader.listener.onSuccess(uploader.videoId);
							// removeTask
							UploadPrefs.getInstance(uploader.context)
									.removeKey(uploader.taskKey);
						} else {
							// 已取消的上传不再回调错误
							if (!uploader.cancelled) {
								UploadEvent event = new UploadEvent(
										UploadEvent.ERROR_UPLOAD,
										"upload fail");
								uploader.listener.onError(event);
							}

						}
					} else if (uploader.uploadType == MediaType.Log) {
						uploader.listener.onSuccess(null);
						UploadPrefs.getInstance(uploader.context).removeKey(
								uploader.taskKey);
					} else if (uploader.uploadType == MediaType.Image) {
						// For Image uploads this field holds the response "url", not a video id.
						uploader.listener.onSuccess(uploader.videoId);
					}

				}
				UploadManager.getInstance(uploader.context).removeTask(
						uploader.taskKey);

			}
		} catch (Exception e) {
			e.printStackTrace();
			// Reports e.toString() as the error message after logging the stack.
			uploader.reportError(e, UploadEvent.ERROR_UPLOAD);
			UploadManager.getInstance(uploader.context).removeTask(
					uploader.taskKey);

		}
	}
}

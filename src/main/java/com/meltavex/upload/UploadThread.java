/*
 * Runs one ResumableUploader on its own thread: prepares the file info, uploads all blocks, then
 * reports the outcome through the uploader's listener on this thread. Success needs both
 * SUCCESS_CODE and a non-empty videoId, and it also removes the key from UploadPrefs. Each exit
 * path calls UploadManager.removeTask, so the file can be started again afterwards.
 */
package com.meltavex.upload;

import android.text.TextUtils;

class UploadThread extends Thread {
	final ResumableUploader uploader;

	public UploadThread(ResumableUploader uploader) {
		super();
		this.uploader = uploader;
	}

	@Override
	public void run() {
		try {
			uploader.prepareFileInfo();
			if (uploader.fileInfo == null) {
				String log = "File:" + this.uploader.filePath
						+ " can not get file info!";
				if (uploader.listener != null) {
					UploadEvent ev = new UploadEvent(
							UploadEvent.ERROR_FILE_INFO, log);
					uploader.listener.onError(ev);
				}
				UploadManager.getInstance(uploader.context).removeTask(
						uploader.uploadKey);
				return;
			}
			int ret = uploader.runUpload();
			if (ret == ResumableUploader.FAILURE_CODE) {
				String log = "Upload file:" + uploader.filePath + " failed!";
				if (uploader.listener != null) {
					UploadEvent ev = new UploadEvent(UploadEvent.ERROR_UPLOAD,
							log);
					uploader.listener.onError(ev);
				}
				UploadManager.getInstance(uploader.context).removeTask(
						uploader.uploadKey);
			} else {
				if (uploader.listener != null) {
					if (!TextUtils.isEmpty(uploader.videoId)) {
						uploader.listener.onSuccess(uploader.videoId);
						UploadPrefs.getInstance(uploader.context).removeKey(
								uploader.uploadKey);
					} else {
						// A finished loop without a videoId is reported as an error unless the
						// task was cancelled.
						if (!uploader.cancelled) {
							UploadEvent event = new UploadEvent(
									UploadEvent.ERROR_UPLOAD, "upload fail");
							uploader.listener.onError(event);
						}
					}

				}

				UploadManager.getInstance(uploader.context).removeTask(
						uploader.uploadKey);
			}
		} catch (Exception e) {
			uploader.reportError(e, UploadEvent.ERROR_UPLOAD);
			UploadManager.getInstance(uploader.context).removeTask(
					uploader.uploadKey);
		}
	}
}

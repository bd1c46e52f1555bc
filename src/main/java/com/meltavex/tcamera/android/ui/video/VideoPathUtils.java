/*
 * Builds timestamped .mp4 paths for recorded short videos and hands uploads to the network
 * library's UploadManager. Both path builders return null when StorageUtils reports too little
 * space or no directory is available. Only createVideoFile shows a toast in the no-space case.
 */
package com.meltavex.tcamera.android.ui.video;

import android.text.TextUtils;

import com.meltavex.net.UploadCallback;
import com.meltavex.net.UploadListener;
import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.StorageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoPathUtils {
	
	/**
	 * The result is shortVideo_ plus a yyyyMMddHHmmss timestamp and .mp4, inside the default
	 * storage directory. Two calls within the same second give the same path.
	 */
	public static String createShortVideoFile(String postfix) {
		String filename = null;
		if (StorageUtils.hasEnoughSpace()) {
			String dir = AppUtils.getStorageDir(null);
			if (!TextUtils.isEmpty(dir)) {
				// A new SimpleDateFormat is made on each call, since that class is not thread-safe
				// when shared.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				String dateStamp = sdf.format(new Date());
				File videoFile = new File(dir, "shortVideo_" + dateStamp
						+ ".mp4");
				filename = videoFile.getAbsolutePath();
			}
		}
		return filename;
	}
	
	public static void uploadVideo(String videoPath, String targetUrl,
			UploadCallback callback, UploadListener listener) {
		// Passes all four arguments unchanged to UploadManager.upload.
		com.meltavex.net.http.UploadManager.upload(videoPath, targetUrl, callback, listener);
	}

    /**
     * Uses the same naming as createShortVideoFile, but in the "video" storage directory. The
     * directory is checked only for null, not for being empty.
     */
    public static String createVideoFile(String postfix) {
        String filename = null;
        if (!StorageUtils.hasEnoughSpace()) {
            AppUtils.showToast(TCameraApplication.getContext().getString(
                    R.string.shortvideo_sdcard_no_exit), false);
        } else {
            String dir = AppUtils.getStorageDir("video");
            if (dir != null) {
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyyMMddHHmmss");
                String dateStamp = sdf.format(new Date());
                File jpgFile = new File(dir, "shortVideo_" + dateStamp
                        + ".mp4");
                filename = jpgFile.getAbsolutePath();
            }
        }
        return filename;
    }
}

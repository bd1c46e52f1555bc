/*
 * Stores a downloaded web image in the shared download folder and tells the media scanner about
 * it. Paths are built only when StorageUtils reports enough space. buildImagePath names the file
 * by the MD5 of the trimmed, lowercased URL plus .png, so the same URL always maps to the same
 * file. getH5ImageDir gives the h5img cache folder used for the raw download.
 */
package com.meltavex.tcamera.android.webview;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.StorageUtils;
import com.meltavex.tcamera.android.utils.Md5Util;

import java.io.File;

public class H5ImageSaver {

    public static File saveFileToGallery(File sourceFile, String mUrl,
                                         String id) {

        // save to gallery
        if (sourceFile == null || !sourceFile.exists()) {
            // A null or missing source file returns null before any path is built or any file is
            // touched.
            return null;
        }
        File target = null;
        String fileName = buildImagePath(mUrl, id);
        if (fileName == null) {
            return null;
        }
        target = new File(fileName);
        // Any file already at the target path is deleted first, so a repeat download of the same
        // URL replaces it.
        target.delete();
        // A failed move returns null, and no scan broadcast is sent.
        if (!AppUtils.moveFile(sourceFile.getPath(), fileName, true)) {
            return null;
        }
        // 通知系统图库
        Uri uri = Uri.parse("file://"
                + fileName);
        Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                uri);
        TCameraApplication.getAppContext().sendBroadcast(localIntent);

        return target;
    }

    public static String getH5ImageDir(String id) {

        String dir = null;
        if (StorageUtils.hasEnoughSpace()) {

            String cachePath = AppUtils.getCachePath("h5img");
            if (!TextUtils.isEmpty(cachePath)) {
                File fileCachePath = new File(cachePath);
                dir = fileCachePath.getAbsolutePath();
            }
        }

        return dir;
    }

    public static String buildImagePath(String mUrl, String id) {
        String filePath = null;
        if (StorageUtils.hasEnoughSpace()) {
            String downloadPath = AppUtils.getDownloadPath((String) null);
            if (downloadPath != null) {
                String key = mUrl.toLowerCase().trim();
                filePath = new File(downloadPath, Md5Util.md5(key) + ".png").getAbsolutePath();
            }
        } else {
            // When space is short, a toast is shown and null is returned, which saveFileToGallery
            // treats as failure.
            AppUtils.showToast(TCameraApplication.getAppContext().getString(R.string.shortvideo_sdcard_no_exit), false);
        }

        return filePath;
    }

}

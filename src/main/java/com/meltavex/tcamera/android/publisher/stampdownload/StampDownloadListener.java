/*
 * Listener for a single-stamp download started by StampManager.downloadStampIfMissing. Only
 * completion and error do anything. Completion records the file path and downloaded status, saves
 * the stamp, and posts StampDownloadDoneRunnable through the application handler.
 */
package com.meltavex.tcamera.android.publisher.stampdownload;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.dao.StampDao;
import com.meltavex.tcamera.android.publisher.photo.PhotoDialog;
import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;
import com.meltavex.tcamera.android.publisher.photo.stamp.StampSelectListener;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.download.DownloadInfo;
import com.meltavex.tcamera.android.utils.download.DownloadListener;

final class StampDownloadListener implements DownloadListener {

    final Stamp stamp;

    final StampSelectListener callback;
    final PhotoDialog dialog;

    StampDownloadListener(Stamp stamp, StampSelectListener callback, PhotoDialog dialog) {
        this.stamp = stamp;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onStart(DownloadInfo info) {
        // 开始下载时的处理

    }

    @Override
    public void onProgress(DownloadInfo info, int downloaded, int total) {
        // 下载过程中的处理

    }

    @Override
    public void onComplete(DownloadInfo info) {
        // 下载完成时的处理
        stamp.status = 3;
        stamp.localPath = info.filePath;
        new StampDao().insert(TCameraApplication.getContext(), stamp);
        TCameraApplication.getHandler().post(new StampDownloadDoneRunnable(this));

    }

    @Override
    public void onError(DownloadInfo info) {
        // 下载失败时的处理
        AppUtils.showToast("下载失败", false);
    }
}

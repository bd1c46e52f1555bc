/*
 * Checks a stamp's stored local path on a background thread, then on the UI thread either shows
 * the stamp dialog or starts a download. The database row is kept and refreshed from the stamp
 * when there is no stored path or the stored file exists. A row whose file is gone is deleted so
 * the stamp is fetched again.
 */
package com.meltavex.tcamera.android.publisher.stampdownload;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.dao.StampDao;
import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;
import com.meltavex.tcamera.android.publisher.photo.stamp.StampSelectListener;

import java.io.File;

final class StampLoadTask extends AsyncTask<Void, Void, String> {
    final Stamp stamp;
    final boolean showDialog;
    final StampSelectListener callback;
    final Activity activity;

    StampLoadTask(Stamp stamp, boolean showDialog, StampSelectListener callback, Activity activity) {
        this.stamp = stamp;
        this.showDialog = showDialog;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {
        StampDao dao = new StampDao();
        String stampPath = dao.getLocalPath(TCameraApplication.getContext(), stamp.stampId);
        // For example, if the stored path points to a deleted file, the row is removed and null is
        // returned. If no path is stored, update still runs and the empty path is returned.
        if (TextUtils.isEmpty(stampPath) || new File(stampPath).exists()) {
            // 此时数据库的数据是正确的 / 无本地化数据
        	dao.update(TCameraApplication.getContext(), stamp);
        } else {
            // 数据库里面的数据是错误的，删除
            dao.deleteById(TCameraApplication.getContext(), stamp.stampId);
            stampPath = null; // 此时才照常下载
        }
        return stampPath;
    }

    @Override
    protected void onPostExecute(String imagePath) {
        super.onPostExecute(imagePath);
        // Only a non-empty path marks the stamp as downloaded; otherwise status and localPath stay
        // as they came in.
        if(!TextUtils.isEmpty(imagePath)) {
            stamp.status = 3;
            stamp.localPath = imagePath;
        }
        // 显示相框浮层
        if (showDialog) {
        	StampManager.showStampDialog(stamp, callback, activity);
        } else {
            // No dialog is passed here, so a finished download reaches only the callback.
            StampManager.downloadStampIfMissing(stamp, null, callback);
        }
    }
}

/*
 * Background task that counts the entries in the cache directory. When there are more than 100, it
 * sorts them oldest first and deletes the first third. The result has three states: true after a
 * deletion pass, false when nothing needed deleting or the listing failed, and null for an
 * unusable directory or an error. A disk-space toast shows on the UI thread for every result
 * except true.
 */
package com.meltavex.tcamera.android.img.recycling;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * 删除磁盘缓存目录下最旧的文件
 */
class ClearDiskCacheTask extends AsyncTask<Void, Void, Boolean> {

  private String cacheDir;

  public ClearDiskCacheTask(String cacheDir) {
    this.cacheDir = cacheDir;
  }

  @Override
  protected Boolean doInBackground(Void... params) {

    try {
      if (TextUtils.isEmpty(cacheDir)) {
        return null;
      }

      File file = new File(cacheDir);

      if (!file.exists() || !file.isDirectory()) {
        return null;
      }

      File[] files = file.listFiles();

      if (files == null) {
        return false;
      }

      // 文件数超过100时，按修改时间排序后删除最旧的1/3
      if (files.length > 100) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
          // If sorting fails, the deletion below still runs on the unsorted listing.
          Arrays.sort(files, new LastModifiedComparator());
        } catch (Exception e) {
          e.printStackTrace();
        }

        // Integer division: with 150 entries, indexes 0 to 49 are deleted.
        for (int i = 0, length = files.length / 3; i < length; i++) {
          File f = files[i];
          Log.v("AutoClearImageDiskCache", "delete " + f.getName() + "\t" + sdf.format(new Date(f.lastModified())));
          f.delete();
        }

        return true;
      }
      return false;
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    super.onPostExecute(result);
    // 未完成清理时提示磁盘空间不足
    if (result == null) {
      // False also covers a directory with 100 or fewer entries, so that case shows the same
      // toast.
      AppUtils.showToast(R.string.disk_no_space_exception, false);
    } else if (!result) {
      AppUtils.showToast(R.string.disk_no_space_exception, false);
    }
  }

}

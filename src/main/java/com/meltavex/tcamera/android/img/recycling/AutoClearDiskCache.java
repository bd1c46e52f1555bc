/*
 * Process-wide singleton that starts a background cleanup of the image disk cache directory. At
 * most one cleanup task is pending or running at a time.
 */
package com.meltavex.tcamera.android.img.recycling;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

/**
 * 启动清理任务，在图片磁盘缓存目录下文件数目超过上限时删除最旧的1/3文件
 */
public class AutoClearDiskCache {

  private static AutoClearDiskCache instance = null;

  private ClearDiskCacheTask clearTask;

  /**
   * Synchronized lazy creation, so concurrent first callers share one instance.
   */
  public static synchronized AutoClearDiskCache getInstance() {
    if (instance == null) {
      instance = new AutoClearDiskCache();
    }

    return instance;
  }

  public synchronized void startClearTask2() {
    Log.v("AutoClearImageDiskCache", "startClearTask()");

    boolean startTask = true;

    if (clearTask != null) {
      AsyncTask.Status status = clearTask.getStatus();

      // A pending or running task drops the new request; only a finished task lets another start.
      if (status == AsyncTask.Status.PENDING || status == AsyncTask.Status.RUNNING) {
        startTask = false;
      }
    }

    if (startTask) {
      String cacheDir = ImageFetcher.getDiskCacheDir();
      // If there is no disk cache directory, no task starts and nothing is shown.
      if (!TextUtils.isEmpty(cacheDir)) {
        clearTask = new ClearDiskCacheTask(cacheDir);
        clearTask.execute();
      }
    }
  }
}

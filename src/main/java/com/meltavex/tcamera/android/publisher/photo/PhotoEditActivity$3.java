/*
 * Removes one downloaded stamp. It first deletes the stamp's file at localPath, then deletes its
 * database row by stampId using the application context.
 */
package com.meltavex.tcamera.android.publisher.photo;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.dao.StampDao;
import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;

import java.io.File;

//删除本地贴纸

class PhotoEditActivity$3
  implements Runnable
{
  final PhotoEditActivity activity;
  final Stamp stamp;

  PhotoEditActivity$3(PhotoEditActivity activity, Stamp stamp)
  {
    this.activity = activity;
    this.stamp = stamp;
  }

  @Override
  public void run()
  {
    // File.delete returns false rather than throwing when the file is absent, and that result is
    // ignored, so the row is deleted anyway.
    new File(this.stamp.localPath).delete();
    new StampDao().deleteById(TCameraApplication.getAppContext(), this.stamp.stampId);
  }
}

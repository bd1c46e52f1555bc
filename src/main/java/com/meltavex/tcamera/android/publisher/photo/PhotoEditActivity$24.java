/*
 * Reads the recently used stamps from the stamp DAO in the background. On the main thread it shows
 * them as the children of group id -1 and adds them to the activity's default stamp list.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.os.AsyncTask;

import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;

import java.util.List;

// 加载常用贴纸
class PhotoEditActivity$24 extends AsyncTask<Void, Void, List<Stamp>>
{
  final PhotoEditActivity activity;

  PhotoEditActivity$24(PhotoEditActivity activity)
  {
    this.activity = activity;
  }

  protected List<Stamp> loadStampsInBackground(Void[] params)
  {
    return activity.stampDao.getRecent(activity);
  }

  protected void onStampsLoaded(List<Stamp> stamps)
  {
    PhotoEditActivity.showStampChildren(activity, -1L, stamps);
    // The stamps are appended after any entries defaultStamps already holds.
    activity.defaultStamps.addAll(stamps);
  }

  @Override
  protected List<Stamp> doInBackground(Void[] params) {
    return loadStampsInBackground(params);
  }

  @Override
  protected void onPostExecute(List<Stamp> result) {
    onStampsLoaded(result);
  }
}

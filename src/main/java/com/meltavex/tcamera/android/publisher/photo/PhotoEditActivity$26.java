/*
 * Loads one group's stamps in the background. On the main thread it marks the given stamp as
 * selected, refreshes the adapter with the full stamp pool, and makes the child list visible. It
 * then shows the group's stamps and caches them in stampGroups under the group id.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.os.AsyncTask;

import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;

import java.util.List;

// 加载分组贴纸
class PhotoEditActivity$26 extends AsyncTask<Void, Void, List<Stamp>>
{
  final PhotoEditActivity activity;
  final long groupId;
  final Stamp stamp;

  PhotoEditActivity$26(PhotoEditActivity activity, long groupId, Stamp stamp)
  {
    this.activity = activity;
    this.groupId = groupId;
    this.stamp = stamp;
  }

  protected List<Stamp> loadGroupStamps(Void[] params)
  {
    return activity.stampDao.getByGroup(activity, groupId);
  }

  protected void onGroupLoaded(List<Stamp> stamps)
  {
    // A null result skips every step, leaving selection, visibility and the group cache as they
    // were.
    if (stamps != null)
    {
      activity.stampAdapter.setSelectedStamp(stamp);
      activity.stampAdapter.setStamps(activity.stampPool);
      // The value 0 is View.VISIBLE. The check skips the call when the list is already shown.
      if (!activity.stampChildList.isShown())
        activity.stampChildList.setVisibility(0);
      PhotoEditActivity.showStampChildren(activity, groupId, stamps);
      // A later load of the same group id replaces this cached list.
      activity.stampGroups.put(groupId, stamps);
    }
  }

  @Override
  protected List<Stamp> doInBackground(Void[] params) {
    return loadGroupStamps(params);
  }

  @Override
  protected void onPostExecute(List<Stamp> result) {
    onGroupLoaded(result);
  }
}

/*
 * Loads the stamps of one group from the stamp DAO in the background. Then, on the main thread, it
 * hands the list to two activity callbacks in turn, first onStampGroupLoaded and then
 * refreshStampGroup.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.os.AsyncTask;

import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;

import java.util.ArrayList;
import java.util.List;

// 加载本地数据库贴纸
class PhotoEditActivity$12 extends AsyncTask<Void, Void, List<Stamp>>
{
    final PhotoEditActivity activity;
    final long groupId;

    PhotoEditActivity$12(PhotoEditActivity activity, long groupId) {
        this.activity = activity;
        this.groupId = groupId;
    }

    protected List<Stamp> loadGroupStamps(Void[] params) {
        return activity.stampDao.getByGroup(activity, groupId);
    }

    protected void applyLoadedStamps(List<Stamp> result) {
        // A null result from the DAO leaves the activity unchanged. Each callback gets its own
        // ArrayList copy, so changes one makes to its list do not show in the other's.
        if (result != null) {
            PhotoEditActivity.onStampGroupLoaded(activity, new ArrayList<Stamp>(result));
            PhotoEditActivity.refreshStampGroup(activity, new ArrayList<Stamp>(result));
        }
    }

    @Override
    protected List<Stamp> doInBackground(Void[] params) {
        return loadGroupStamps(params);
    }

    @Override
    protected void onPostExecute(List<Stamp> result) {
        applyLoadedStamps(result);
    }
}

package com.meltavex.tcamera.android.publisher.photo;

import android.os.AsyncTask;

import com.meltavex.tcamera.android.publisher.stampdownload.StampManager;
import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;

import java.util.ArrayList;
import java.util.Iterator;

// 加载贴纸分组
class PhotoEditActivity$25 extends AsyncTask<Void, Void, Void>
{
    final PhotoEditActivity activity;

    PhotoEditActivity$25(PhotoEditActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the background thread and reassigns activity fields; the adapter is updated only
     * afterwards, in onMergeDone.
     */
    protected Void loadAndMergeStamps(Void[] params) {
        ArrayList<Stamp> allStamps = activity.stampDao.getAllStamps(activity);
        activity.stampGroupList = activity.stampDao.getRecent(activity);
        if (activity.stampGroupList != null && activity.stampGroupList.size() > 0) {
            // When recent stamps exist, group index 1 is used and a STAMP_OFTEN marker is inserted
            // at position 1, then the pool is deduplicated.
            activity.stampGroupIndex = 1;
            if (activity.stampPool.size() > 0) {
                Stamp stamp = new Stamp();
                stamp.stampName = "STAMP_OFTEN";
                activity.stampPool.add(1, stamp);
                activity.stampPool = PhotoEditActivity.removeDuplicates(activity.stampPool);
            }
        } else {
            activity.stampGroupIndex = 0;
        }

        // Stored stamps are filtered only when the pool already has entries beyond the group
        // index. Local stamps (serverTime 0) are matched by containsStamp and groups by id.
        if (activity.stampPool.size() > activity.stampGroupIndex + 1) {
            Iterator<Stamp> iterator = allStamps.iterator();
            while (iterator.hasNext()) {
                Stamp stamp = iterator.next();
                if (stamp.serverTime == 0L && StampManager.containsStamp(activity.stampPool, stamp))
                    iterator.remove();
                if (stamp.serverTime > 0L && StampManager.containsStampById(activity.stampPool, stamp))
                    iterator.remove();
            }
        }
        activity.stampPool.addAll(allStamps);
        return null;
    }

    protected void onMergeDone(Void v) {
        activity.stampAdapter.setStamps(activity.stampPool);
        activity.scrollToSelectedGroup();
    }

    @Override
    protected Void doInBackground(Void[] params) {
        return loadAndMergeStamps(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onMergeDone(result);
    }
}

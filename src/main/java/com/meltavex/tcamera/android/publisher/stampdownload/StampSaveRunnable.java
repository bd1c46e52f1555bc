/*
 * Runnable used by StampManager.downloadStampInBackground; it writes the stamp's insert time
 * through StampDao on whatever thread runs it.
 */
package com.meltavex.tcamera.android.publisher.stampdownload;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.dao.StampDao;
import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;

final class StampSaveRunnable implements Runnable {
    final Stamp stamp;

    StampSaveRunnable(Stamp mStamp) {
        this.stamp = mStamp;

    }

    @Override
    public void run() {
		new StampDao().updateInsertTime(TCameraApplication.getContext(), stamp);
    }
}

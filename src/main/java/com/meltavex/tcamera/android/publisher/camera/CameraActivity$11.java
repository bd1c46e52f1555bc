package com.meltavex.tcamera.android.publisher.camera;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.dao.DystickerChirdDao;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerChildListener;
import com.meltavex.tcamera.android.oplog.OpLog;

/**
 * Receives sticker download events. applyWhenDone decides whether a finished download is applied
 * at once.
 */
class CameraActivity$11 implements DystickerChildListener {
    final CameraActivity activity;
    final boolean applyWhenDone;

    CameraActivity$11(CameraActivity activity, boolean applyWhenDone) {
        this.activity = activity;
        this.applyWhenDone = applyWhenDone;
    }

    @Override
    public void onStickerSelected(DystickerChirdInfo info) {
        // A selected sticker is marked state 2, then the whole child list is pushed back to the
        // adapter.
        info.downloadState = 2;
        if (this.activity.chirdInfos != null) {
            this.activity.stampChildAdapter.setItems(this.activity.chirdInfos);
        }
    }

    @Override
    public void onStickerDownload(DystickerChirdInfo info) {
        // The download is logged, the list refreshed and the insert time stored before any apply.
        OpLog.forKey("Td").action("Bb").detail(info.chartName).commit();
        this.activity.refreshStampList();
        DystickerChirdDao chirdDao = new DystickerChirdDao();
        chirdDao.updateInsertTime(TCameraApplication.getAppContext(), info);
        // Applies only if nothing has set recordingEnabled since the fetch began, so a later tap
        // is not overridden.
        if (this.applyWhenDone && !this.activity.recordingEnabled.get()) {
            this.activity.applySticker(info);
        }
    }

    @Override
    public void onStickerCancel(DystickerChirdInfo info) {
        this.activity.refreshStampList();
    }

}

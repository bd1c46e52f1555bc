/*
 * Listener for one stamp's download inside a group, with the group's shared progress kept in
 * groupInfo.downloadedCount. Each completed file marks the stamp as downloaded, saves it through
 * StampDao and bumps the count. It then posts a start, progress or complete runnable through the
 * application handler, so the GroupSelectListener is called on that handler's thread.
 */
package com.meltavex.tcamera.android.publisher.stampdownload;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.dao.StampDao;
import com.meltavex.tcamera.android.publisher.photo.stamp.GroupSelectListener;
import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;
import com.meltavex.tcamera.android.publisher.photo.stamp.StampGroupInfo;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.download.DownloadInfo;
import com.meltavex.tcamera.android.utils.download.DownloadListener;

final class GroupDownloadListener implements DownloadListener {
	 final StampGroupInfo groupInfo;
    final GroupSelectListener callback;
    final Stamp stamp;


    GroupDownloadListener(StampGroupInfo info, GroupSelectListener callback, Stamp mStamp) {
        this.groupInfo = info;
        this.callback = callback;
        this.stamp = mStamp;
    }

    @Override
    public void onStart(DownloadInfo info) {
        // 开始下载时的处理
    	if(groupInfo.downloadedCount.get()==0){
    		TCameraApplication.getHandler().post(new GroupStartRunnable(this));
    	}
    }

    @Override
    public void onProgress(DownloadInfo info, int downloaded, int total) {
        // 下载过程中的处理

    }

    @Override
    public void onComplete(DownloadInfo info) {
        // 下载完成时的处理
        stamp.status = 3;
        stamp.localPath = info.filePath;
        stamp.deletable = false;
        new StampDao().insert(TCameraApplication.getContext(), stamp);
        groupInfo.downloadedCount.getAndIncrement();
        AppUtils.log("stampqbb","groupId:"+groupInfo.groupId+", downloadedCount:"+groupInfo.downloadedCount.get());
        // The count also includes stamps that downloadStampInGroup found already on disk. With
        // stampCount 3, counts 1 and 2 post progress and 3 posts complete; a count above
        // stampCount posts nothing.
        if(groupInfo.downloadedCount.get() == groupInfo.stampCount){
        	TCameraApplication.getHandler().post(new GroupCompleteRunnable(this));
		}else if(groupInfo.downloadedCount.get()<groupInfo.stampCount){
			TCameraApplication.getHandler().post(new GroupProgressRunnable(this));
		}
    }

    @Override
    public void onError(DownloadInfo info) {
        // 下载失败时的处理
    	AppUtils.showToastById(R.string.xiaotie_wu_wangluo, false);
    }
}

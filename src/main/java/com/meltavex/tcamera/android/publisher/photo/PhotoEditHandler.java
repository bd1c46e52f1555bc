/*
 * Applies photo-list changes to PhotoEditActivity on the thread whose looper this handler is bound
 * to. The activity's photoInfoList, currentIndex, thumbAdapter and imageInvalid fields are read
 * and changed directly. what 2 empties the list and cancels editing. what 3 removes the photo at
 * arg1 and fixes the selection.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.os.Handler;
import android.os.Message;

import com.meltavex.tcamera.android.publisher.stampdownload.StampBitmapUtil;

public class PhotoEditHandler extends Handler{

	final PhotoEditActivity activity;
	
	public PhotoEditHandler(PhotoEditActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		int what = msg.what;
		switch (what) {
		// Clearing must come before cancelEdit, so that cancelEdit sees an empty list.
		case 2:
			activity.photoInfoList.clear();
			activity.cancelEdit();
			break;
		case 3:
			// arg1 must be a valid index in photoInfoList, or remove throws.
			int index = msg.arg1;
			if(index == activity.currentIndex){
				// 当前删除的是最后一张
				if(index == activity.photoInfoList.size() - 1){
					// 删除照片，显示第一张有效照片
					activity.photoInfoList.remove(index);
					activity.thumbAdapter.setItems(activity.photoInfoList);
					// When the shown photo is deleted, the selection moves to the first valid
					// photo. If none is valid (-1), it falls back to 0 and marks the image as
					// invalid.
					int tmp = StampBitmapUtil.indexOfValidPhoto(activity.photoInfoList);
					if (tmp == -1) {
						tmp = 0;
						activity.imageInvalid = true;
					}
					activity.thumbAdapter.setSelectedPosition(tmp);
					activity.currentIndex = tmp;
					activity.refreshThumbnails();
					activity.resetImageData();
				}else{
					// 删除照片，显示第一张有效照片
					activity.photoInfoList.remove(index);
					activity.thumbAdapter.setItems(activity.photoInfoList);
					int tmp = StampBitmapUtil.indexOfValidPhoto(activity.photoInfoList);
					if (tmp == -1) {
						tmp = 0;
						activity.imageInvalid = true;
					}
					activity.thumbAdapter.setSelectedPosition(tmp);
					activity.currentIndex = tmp;
					activity.refreshThumbnails();
					activity.resetImageData();
				}
			}else{
				activity.photoInfoList.remove(index);
				activity.refreshThumbnails();
				activity.thumbAdapter.setItems(activity.photoInfoList);
				// Keeps the same photo selected: currentIndex 3 with index 1 removed becomes 2,
				// and a removal after the current photo leaves it unchanged.
				if(activity.currentIndex > index){
					activity.currentIndex--;
				}
				activity.thumbAdapter.setSelectedPosition(activity.currentIndex);
			}
			// Also covers the branch that did not delete the shown photo: if the last valid photo
			// is gone, the image is marked invalid.
			if (StampBitmapUtil.indexOfValidPhoto(activity.photoInfoList) == -1) {
				activity.imageInvalid = true;
			}
			break;
			default:
				break;
		}
	
	}

	
}

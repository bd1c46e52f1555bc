/*
 * Renders the photo being edited off the main thread, then posts the result to SaveHandler. It
 * loads the bitmap, applies the activity's filter settings, and picks a timestamp file path. It
 * records stamp data, composes the stamps into the image when any exist, and recycles the
 * intermediate bitmaps. If loading fails, nothing is posted.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.graphics.Bitmap;
import android.os.Message;

import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;
import com.meltavex.tcamera.android.publisher.stampdownload.StampImageSaver;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

class SaveThread extends Thread{

	final PhotoEditActivity activity;
	
	private SaveHandler saveHandler;
	
	public SaveThread(PhotoEditActivity activity, SaveHandler saveHandler) {
		this.activity = activity;
		this.saveHandler = saveHandler;
	}
	
	@Override
	public void run() {
		activity.isLoading = true;
		activity.refreshImageEditor();

		// A null bitmap skips everything below, so SaveHandler never runs for this save.
		Bitmap bitmap = activity.loadBitmap(false);
		if (bitmap != null) {

			// 渲染效果
			Bitmap tmpBitmap = activity.imageEditor.filterBitmap(bitmap, activity.filterType,
					activity.progress, activity.darkCorner, activity.faceGaussianBlur);

			// 汇合数据
			Message msg = Message.obtain();
			// If the filter returns null, the unfiltered bitmap is used.
			if (tmpBitmap == null) {
				tmpBitmap = bitmap;
			}

			// The file name has one-second resolution, for example "20xxMMddHHmmss.jpg" in the
			// directory that AppUtils.getDirectory returns.
			String dateString = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String fileName = dateString + ".jpg";
			String saveFinalPath = AppUtils.getDirectory((String) null) + File.separator + fileName;
			this.saveHandler.savePath = saveFinalPath;
			// 使用带盖章数据的bitmap进行保存
			StampImageSaver.saveStampedImage(tmpBitmap, (Stamp[]) activity.usedStamps.toArray(new Stamp[activity.usedStamps.size()]), this.saveHandler.savePath);

			// 合成图片
			Bitmap finalBitmap;
			// Composing stamps creates a new bitmap, so the filtered bitmap is recycled only on
			// this path. Without stamps, the filtered bitmap itself is posted.
			if (activity.usedStamps != null && !activity.usedStamps.isEmpty()) {
				finalBitmap = activity.composeBitmap(tmpBitmap);

				if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
					tmpBitmap.recycle();
				}
			} else {
				finalBitmap = tmpBitmap;
			}
			// 释放
			if (finalBitmap != null) {
				// Frees the source bitmap when a result replaced it; if tmpBitmap was just bitmap
				// it is either already recycled or is the result itself, and is skipped.
				if (bitmap != null && bitmap != finalBitmap && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				bitmap = finalBitmap;
			}

			msg.obj = bitmap;
			this.saveHandler.sendMessage(msg);
		}
	}

}

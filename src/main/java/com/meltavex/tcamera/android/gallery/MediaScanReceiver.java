/*
 * Reacts to media broadcasts for GalleryActivity: a finished media scan redraws the photo grid,
 * and an eject shows a toast when storage is no longer mounted.
 */
package com.meltavex.tcamera.android.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.utils.AppUtils;

class MediaScanReceiver extends BroadcastReceiver {
	final GalleryActivity activity;
	MediaScanReceiver(GalleryActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent)
	{
		String str = intent.getAction();
		// 扫描完毕
		if (str.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
			if (activity.gridAdapter != null) {
				Log.d("Gallery", "refresh view reason: receive broadcast refresh");
				activity.gridAdapter.notifyDataSetChanged();
			}
		} else if (str.equals(Intent.ACTION_MEDIA_EJECT))// sd卡被移除
		{
			// An eject broadcast alone is not enough; the toast appears only if the storage state
			// is also anything other than MEDIA_MOUNTED.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				AppUtils.showToastRes(R.string.gallery_sd_moved, true);
			}
		}
	}
}

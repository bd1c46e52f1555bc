package com.meltavex.tcamera.android.publisher.camera;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.img.BitmapUtils;

/**
 * Finds the newest gallery image with a usable thumbnail and shows it on the thumbnail button, or
 * shows a default icon.
 */
class CameraActivity$20 extends AsyncTask<Void, Void, Bitmap> {
	final CameraActivity activity;

	CameraActivity$20(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return this.loadThumbnail(params);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		this.showThumbnail(result);
	}

	protected Bitmap loadThumbnail(Void... params) {
		Cursor cursor = null;
		Bitmap bitmap = null;

		try {
			ContentResolver contentResolver = this.activity.getContentResolver();
			final String[] STORE_IMAGES = new String[] { "_id",
					"bucket_display_name", "_data" };
			// LIMIT 20 in the sort order caps the scan at the 20 most recent images.
			cursor = contentResolver.query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES,
					(String) null, (String[]) null,
					"date_added DESC LIMIT 20 OFFSET 0");

			while (cursor.moveToNext()) {
				int imageId = cursor.getInt(cursor.getColumnIndex("_id"));
				String imagePath = cursor.getString(cursor.getColumnIndex("_data"));
				// Kind 1 requests the MINI_KIND thumbnail, and the loop stops at the first one
				// that decodes.
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(
						contentResolver, (long) imageId, 1, (BitmapFactory.Options) null);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap = BitmapUtils.processThumbnail(imagePath, bitmap);
					break;
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including a break after a match.
			if (cursor != null) {
				cursor.close();
			}

		}

		return bitmap;
	}

	protected void showThumbnail(Bitmap result) {
		super.onPostExecute(result);
		if (result != null && !result.isRecycled()) {
			this.activity.thumbnailButton.setImageBitmap(result);
		} else {
			this.activity.thumbnailButton
					.setImageResource(R.drawable.publisher_icon_camera_thumb_selector);
		}

	}
}

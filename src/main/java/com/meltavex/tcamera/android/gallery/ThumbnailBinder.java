/*
 * Binds gallery items to thumbnail image views, drawing cached images at once and starting a
 * background load for the rest. display first looks in RecyclingImageLoader's cache. On a miss it
 * places a WeakTaskDrawable carrying the new LoadImageTask on the view, and isBoundTo and
 * getTaskOf use that drawable to find, reuse or cancel the view's pending load. loadThumbnail
 * produces the bitmap, while applyDrawable and display orient it with an EXIF-based matrix and
 * toggle the video badge. setBusy and setPaused share a lock whose notifyAll wakes threads waiting
 * on it.
 */
package com.meltavex.tcamera.android.gallery;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.img.BitmapUtils;
import com.meltavex.tcamera.android.img.recycling.RecyclingImageLoader;
import com.meltavex.tcamera.android.img.recycling.view.RoundedImageView;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;

import java.io.IOException;

public class ThumbnailBinder {
	/**
	 * Passed as the kind argument of getThumbnail: 3, MICRO_KIND, on screens up to 800 by 480,
	 * otherwise 1, MINI_KIND.
	 */
	private int sampleSize;
	private boolean thumbnailsEnabled = true;
	boolean paused = false;
	public boolean busy = false;
	final Object lock = new Object();

	/**
	 * Edge used for decoding, raised in the constructor to one third of the short screen side
	 * minus 4 dp, never below 100.
	 */
	private int thumbSize = 100;
	BaseFragmentActivity activity;
	Resources resources;

	private Bitmap placeholder;

	protected ThumbnailBinder(BaseFragmentActivity activity) {
		this.activity = activity;
		resources = activity.getResources();
		if (DeviceInfo.longSide <= 800 && DeviceInfo.shortSide <= 480) {
			sampleSize = 3;
		} else {
			sampleSize = 1;
		}
		// If dip2px(4) is 12, a short side of 1080 gives (1080 - 12) / 3 = 356.
		thumbSize = Math.max(thumbSize, (DeviceInfo.shortSide - AppUtils.dip2px(4)) / 3);

		placeholder = BitmapFactory.decodeResource(resources, R.drawable.group_bg_album_image);
	}

	/**
	 * Uses the MediaStore thumbnail when isThumbnail is set and falls back to a video frame or a
	 * decode at thumbSize; any exception or OutOfMemoryError is logged and shown as a toast, and
	 * the method then returns null.
	 */
	final Bitmap loadThumbnail(final ImageView imageView, PhotoItem item, boolean isThumbnail) {

		Bitmap bitmap = null;
		try {
			if (isThumbnail) {
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(TCameraApplication.getContext().getContentResolver(),
						item.getImageId(), sampleSize, null);
			}
			AppUtils.logDebug("isThumbnail=" + isThumbnail);
			if (bitmap == null) {
				if (item.isVideo()) {
					bitmap = ThumbnailUtils.createVideoThumbnail(item.getPath(),
							MediaStore.Images.Thumbnails.MINI_KIND);
				} else {
					bitmap = BitmapUtils
							.decodeBitmap(item.getPath(), thumbSize, thumbSize);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.logException(e);
			AppUtils.showToast(TCameraApplication.getContext().getString(R.string.publisher_read_failed_upload),
					false);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			AppUtils.logException(e);
			AppUtils.showToast(TCameraApplication.getContext().getString(R.string.publisher_read_failed_upload),
					false);
		}
		return bitmap;
	}

	/**
	 * Builds a matrix that scales the bitmap so its shorter side fills a grid cell of w pixels and
	 * applies the EXIF orientation around the cell centre; it returns null for a missing path or
	 * bitmap, an unreadable file, or an orientation with no branch that builds a matrix.
	 */
	private Matrix computeExifMatrix(String filepath, Bitmap bitmap) {
		Matrix matrix = null;
		if (TextUtils.isEmpty(filepath) || bitmap == null) {
			return matrix;
		}
		try {
			ExifInterface exif = new ExifInterface(filepath);
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

			float scale;
			int w = (DeviceInfo.shortSide - AppUtils.dip2px(4)) / 3;
			int px = w >> 1;
			int py = w >> 1;

			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			// Because w is positive, this compares width with height: a 400 by 300 bitmap with w
			// of 356 takes a scale of 356 / 300, about 1.19.
			if (bitmapWidth * w > bitmapHeight * w) {
				scale = (float) w / bitmapHeight;
			} else {
				scale = (float) w / bitmapWidth;
			}

			switch (ori) {
			// Each branch starts with one set call and composes the remaining steps with post
			// calls.
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				matrix = new Matrix();
				// Mirroring makes x run negative, so the translate by w moves the image back into
				// the cell.
				matrix.setScale(-scale, scale);
				matrix.postTranslate(w, 0);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix = new Matrix();
				matrix.setScale(scale, scale);
				matrix.postRotate(180, px, py);
				break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				matrix = new Matrix();
				matrix.setScale(scale, -scale);
				matrix.postTranslate(0, w);
				break;
			case ExifInterface.ORIENTATION_TRANSPOSE:
				matrix = new Matrix();
				scale = -scale;
				matrix.setScale(scale, -scale);
				matrix.postRotate(270);
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix = new Matrix();
				matrix.setScale(scale, scale);
				matrix.postRotate(90, px, py);
				matrix.postTranslate(py - px, px - py);
				break;
			case ExifInterface.ORIENTATION_TRANSVERSE:

				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix = new Matrix();
				matrix.setScale(scale, scale);
				matrix.postRotate(270, px, py);
				matrix.postTranslate(py - px, px - py);
				break;
			default:
				break;
			}

		} catch (IOException e) {
			e.printStackTrace();
			AppUtils.logException(e);
		}

		return matrix;
	}

	/**
	 * Resets the view to CENTER_CROP with no matrix first, so a reused view does not keep an
	 * earlier item's matrix, then switches to MATRIX only for a non-identity EXIF matrix.
	 */
	void applyDrawable(ImageView imageView, RelativeLayout videoMarkFL, BitmapDrawable drawable, PhotoItem item) {
		
		Matrix matrix = computeExifMatrix(item.getPath(), drawable.getBitmap());
		imageView.setImageMatrix(null);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// The placeholder is set as the background behind the image.
		imageView.setBackgroundDrawable(new BitmapDrawable(resources, placeholder));

		if (matrix != null && !matrix.isIdentity()) {
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
			imageView.setImageMatrix(matrix);
		}
		
		if(item.isVideo()){
			videoMarkFL.setVisibility(View.VISIBLE);
		}else{
			videoMarkFL.setVisibility(View.GONE);
		}

		imageView.setImageDrawable(drawable);
	}

	/**
	 * Logs only for views with a non-zero id.
	 */
	void logView(ImageView imageView, String s) {
		if (imageView != null && imageView.getId() != 0) {
			Log.v("jdoe", s);
		}
	}

	/**
	 * Returns false when the view's pending task already loads this same item, so no new load is
	 * needed; otherwise it cancels any other pending task and returns true, meaning a new load
	 * should start.
	 */
	public static boolean isBoundTo(PhotoItem item, ImageView cornerView) {
		LoadImageTask task = getTaskOf(cornerView);
		if (task != null) {
			PhotoItem newItem = task.request;
			if (newItem != null && newItem.equals(item)) {
				return false;
			} else {
				task.cancel(true);
			}
		}
		return true;
	}

	/**
	 * Finds a pending task through the WeakTaskDrawable that display places on the view; any other
	 * drawable means there is no task.
	 */
	static LoadImageTask getTaskOf(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof WeakTaskDrawable) {
				return ((WeakTaskDrawable) drawable).getTask();
			}
		}
		return null;
	}

	public void display(PhotoItem item, RoundedImageView cornerView, RelativeLayout videoMarkFL, boolean isThumbnail) {

		if (item == null || cornerView == null) {
			return;
		}

		// On a cache hit the drawable is shown at once; if the view already shows it, only the
		// video badge is updated.
		Drawable drawable = RecyclingImageLoader.getCachedDrawable(item.getPath());
		if (drawable != null) {
			if (cornerView.getDrawable() == drawable) {
				if(item.isVideo()){
					videoMarkFL.setVisibility(View.VISIBLE);
				}else{
					videoMarkFL.setVisibility(View.GONE);
				}
				return;
			}
			Matrix matrix = null;
			if(drawable instanceof BitmapDrawable){
				BitmapDrawable bmD = (BitmapDrawable)drawable;
				matrix = computeExifMatrix(item.getPath(), bmD.getBitmap()); //同步获取ExifInterface
			}
			if (matrix != null && !matrix.isIdentity()) {
				cornerView.setScaleType(ImageView.ScaleType.MATRIX);
				cornerView.setImageMatrix(matrix);
			} else {
				cornerView.setImageMatrix(null);
				cornerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			cornerView.setImageDrawable(drawable);
			if(item.isVideo()){
				videoMarkFL.setVisibility(View.VISIBLE);
			}else{
				videoMarkFL.setVisibility(View.GONE);
			}

		} else if (isBoundTo(item, cornerView)) {

			// The view's corner radius and border are copied into the placeholder so it looks like
			// the final image while loading.
			final float radius = cornerView.getCornerRadius();
			final int borderWidth = cornerView.getBorderWidth();
			final int borderColor = cornerView.getBorderColor();

			LoadImageTask task = new LoadImageTask(this, cornerView);
			WeakTaskDrawable wpDrawable = new WeakTaskDrawable(placeholder, radius, borderWidth, borderColor, task);

			cornerView.setImageMatrix(null);
			cornerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cornerView.setImageDrawable(wpDrawable);
			task.loadBitmap(AsyncBitmapTask.typeImage, item, videoMarkFL, isThumbnail);
		}
	}

	/**
	 * Changes busy under lock; clearing it wakes every thread waiting on lock.
	 */
	public void setBusy(boolean isBusy) {
		synchronized (lock) {
			busy = isBusy;
			if (!busy) {
				lock.notifyAll();
			}
		}
	}

	/**
	 * Clears busy as well, so waiting threads wake and can see the new paused value.
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
		setBusy(false);
	}

}

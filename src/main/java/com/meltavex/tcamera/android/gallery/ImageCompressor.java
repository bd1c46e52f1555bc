/*
 * Compresses gallery images into JPEG files in an app cache folder and carries their EXIF data
 * across. Static helpers build the file paths, check free storage, look up a MediaStore image id
 * by path and copy EXIF tags. compressAndSave decodes the source and applies BitmapUtils' EXIF
 * transform. It then picks a JPEG quality (a native estimate, 80 or 100) from its flags and writes
 * to getImagePath(id). Last, it copies the source EXIF into that file with orientation and size
 * overwritten. Every path helper relies on getCacheDirectory, which also creates the folder and
 * its .nomedia marker.
 */
package com.meltavex.tcamera.android.gallery;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;

import com.meltavex.ketcamera.android.R;
import com.meltavex.library.intellcompress.NativeCompress;
import com.meltavex.networkdetection.util.FileUtils;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.debug.DebugConfig;
import com.meltavex.tcamera.android.img.BitmapUtils;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.ExifReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {
	@SuppressWarnings("unused")
	private Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public final void handleMessage(Message msg) {
			if (-1 == msg.arg1) {
				if (callback != null) {
					callback.onCompressFailed();
				}
			} else if (0 == msg.arg1 && callback != null) {
				callback.onCompressDone();
			}
		}
	};

	private static boolean initialized = false;
	CompressCallback callback;
	public static boolean hasExternalCache = true;

	/**
	 * Returns the MediaStore _ID of the external image whose DATA column equals filePath, or -1
	 * when no row matches.
	 */
	public static final int getImageIdByPath(Context context, String filePath) {
		
		String[] columns = { MediaColumns._ID };
		Uri uri = MediaStore.Images.Media.getContentUri("external");
		String where = MediaColumns.DATA + " = ? ";
		Cursor cur = MediaStore.Images.Media.query(context.getContentResolver(), uri, columns, where,
				new String[] { String.valueOf(filePath) }, null);
		int id = -1;

		// The cursor is moved before the count check; with zero rows it is only closed and id
		// stays -1.
		cur.moveToNext();
		if (cur.getCount() == 0) {
			cur.close();
		} else {
			int index = cur.getColumnIndexOrThrow(MediaColumns._ID);
			id = cur.getInt(index);
			cur.close();
		}

		return id;
	}

	/**
	 * Example: index 1 gives "<cache>/image/temp1.jpg", because getCacheDirectory already ends
	 * with a separator.
	 */
	public static final String getTempPath(int index) {
		return getCacheDirectory() + "temp" + index + ".jpg";
	}

	public static final String getImagePath(long id) {
		return getCacheDirectory() + id + ".jpg";
	}

	/**
	 * The suffix keeps smart and plain results apart, e.g. id 42 gives "42_intelligent_save.jpg"
	 * or "42_save.jpg".
	 */
	public static final String getSavePath(long id, boolean smartCompress) {
		if (smartCompress) {
			return getCacheDirectory() + id + "_intelligent_save.jpg";
		} else {
			return getCacheDirectory() + id + "_save.jpg";
		}
	}

	public static final String getJpegPath(String oldPath) {
		return getCacheDirectory() + oldPath + ".jpg";
	}

	/**
	 * 拷贝源文件的exif信息到新文件中,并更新Orientation,ImgWidth,ImgHeight
	 * 
	 * @param srcFilePath
	 *            : 源文件路径
	 * @param dstFilePath
	 *            ：目标文件路径
	 */
	public static void copyExifAttributes(String srcFilePath, String dstFilePath) {
		// Null paths and a file copied onto itself are ignored without error.
		if (srcFilePath == null || dstFilePath == null || srcFilePath.equals(dstFilePath)) {
			return;
		}

		try {
			ExifInterface dstExif = new ExifInterface(dstFilePath);

			ExifReader srcExifReader = null;
			srcExifReader = new ExifReader(srcFilePath);
			srcExifReader.readExifData().writeTo(dstExif);

			// Only the bounds of the destination are decoded, so its real width and height are
			// read without loading pixels; they replace the copied size tags and orientation is
			// set to normal.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(dstFilePath, options);
			dstExif.setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL + "");
			dstExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, "" + options.outWidth);
			dstExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, "" + options.outHeight);
			dstExif.saveAttributes();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Also refreshes the static hasExternalCache flag as a side effect.
	 */
	public static final boolean hasEnoughStorage() {
		File externalDir = TCameraApplication.getContext().getExternalCacheDir();
		File internalDir = TCameraApplication.getContext().getCacheDir();
		hasExternalCache = externalDir == null ? false : true;
		String dir = null;
		// Measures the external storage root when an external cache exists, otherwise the fixed
		// "/data/data" path when an internal cache exists.
		if (externalDir != null) {
			dir = Environment.getExternalStorageDirectory().toString();
		} else {
			if (internalDir != null)
				dir = "/data/data";
		}
		StatFs statFs = new StatFs(dir);
		int blockSize = statFs.getBlockSize();
		int count = statFs.getAvailableBlocks();
		// Both factors are widened to long before multiplying, so large volumes don't overflow
		// int. Example: 4096-byte blocks × 262144 free = 1073741824 bytes = 1024 MB.
		long avaliableSpaceInMB = (long) blockSize * (long) count / 1024 / 1024;
		Log.d("Gallery", "storage size: " + avaliableSpaceInMB);
		// The free size in MB is compared against GalleryActivity.DEFAULT_MAX_COUNT + 1.
		return avaliableSpaceInMB > GalleryActivity.DEFAULT_MAX_COUNT + 1;
	}

	/**
	 * Prefers the external cache dir, falls back to the internal one, and returns null only if
	 * both are null.
	 */
	public static final String getCacheDirectory() {
		Context context = TCameraApplication.getContext();
		File externalDir = context.getExternalCacheDir();
		File internalDir = context.getCacheDir();
		File fileDir = null;
		if (externalDir == null) {
			if (internalDir == null)
				return null;
			else
				fileDir = internalDir;
		} else {
			fileDir = externalDir;
		}
		String path = fileDir + File.separator + "image" + File.separator;
		// Creates the folder and an empty .nomedia file on first use; a failure to create the file
		// is logged and the path is still returned.
		File nomedia = new File(path, ".nomedia");
		if (!nomedia.exists()) {
			nomedia.getParentFile().mkdirs(); // just make sure it exists
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				AppUtils.logException(e);
			}
		}
		return path;
	}

	private static final void deleteFile(String tempPath) {
		File temp = new File(tempPath);
		if (temp.exists()) {
			temp.delete();
		}
	}

	/**
	 * Returns the written path, or "" when the source is missing, cannot be decoded, or any
	 * exception occurs; after an exception the partial output file is deleted.
	 */
	public final String compressAndSave(long id, String imagePath, boolean hdDisplay, boolean isForUpload,
			boolean compressMethod) {
		AppUtils.log("MultiImageManager::------ compressAndSaveImage: isHighDpi is " + hdDisplay + ", isForUpload= "
				+ isForUpload);
		String imagePathForWrite = getImagePath(id);
		// The network type is queried, but the result does not change anything
		AppUtils.getNetworkType(TCameraApplication.getContext());
		// A source that already is the output path for this id is returned as is, without
		// recompressing.
		if (imagePathForWrite != null && imagePathForWrite.equals(imagePath)) {
			Log.i("CompressLog", "image has been compressed, return directly");
			return imagePathForWrite;
		}

		Bitmap srcBitmap = null;
		Bitmap bmp = null;
		try {
			File img = new File(imagePath);
			if (!img.exists()) {
				AppUtils.log("MultiImageManager::------ sourcePath is not exist, sourcePath is " + imagePath);
				AppUtils.showToast(TCameraApplication.getContext().getString(R.string.UploadPhotoEdit_java_5), false);
				return "";
			}
			File file = new File(imagePathForWrite);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			} else if (!file.exists() || file.length() <= 0L) {
				file.createNewFile();
			}

			srcBitmap = BitmapUtils.decodeBitmap(imagePath, 100, hdDisplay, true);
			if (srcBitmap == null) {
				AppUtils.log("MultiImageManager::------ DecodeFileDescriptor failed");
				return "";
			}
			// If the transform throws or runs out of memory, the untransformed bitmap is used
			// instead, so bmp may be the same object as srcBitmap.
			try {
				bmp = BitmapUtils.processExifTransform(imagePath, srcBitmap);
			} catch (OutOfMemoryError e) {
				Log.e("MultiImageManager", "compressAndSaveImage-" + e);
				AppUtils.log("MultiImageManager::------ processExifTransform OutOfMemoryError");
				bmp = srcBitmap;
			} catch (Exception e) {
				AppUtils.log("MultiImageManager::------ processExifTransform failed");
				Log.e("MultiImageManager", "compressAndSaveImage-" + e);
				bmp = srcBitmap;
			}

			int height = 0;
			int width = 0;
			FileOutputStream out = null;
			height = srcBitmap.getHeight();
			width = srcBitmap.getWidth();
			out = new FileOutputStream(imagePathForWrite);
			long beginTime = System.currentTimeMillis();
			Log.i("CompressLog", "compress image begin, current is " + beginTime);
			long currentTime;
			if (out != null && bmp != null) {
				// Smart path: bmp is encoded at 95 and at 30 into temp files 1 and 2 and both are
				// decoded back. The native call then derives one quality from the original and
				// these two copies.
				if (compressMethod && isForUpload && !hdDisplay) {
					String compress150Path = getTempPath(1);
					FileOutputStream out1 = new FileOutputStream(compress150Path);
					bmp.compress(Bitmap.CompressFormat.JPEG, 95, out1);
					out1.flush();
					out1.close();
					Bitmap compress150bmp = BitmapUtils.decodeBitmap(compress150Path, 100, hdDisplay, true);

					String compress75Path = getTempPath(2);
					FileOutputStream out2 = new FileOutputStream(compress75Path);
					bmp.compress(Bitmap.CompressFormat.JPEG, 30, out2);
					out2.flush();
					out2.close();
					Bitmap compress75bmp = BitmapUtils.decodeBitmap(compress75Path, 100, hdDisplay, true);
					int compressQuality = NativeCompress.IntelligentCompress(bmp, compress150bmp, compress75bmp,
							width, height);
					Log.i("CompressLog", "after get Intelligent " + compressQuality + "%");
					// Any native result outside 0..100 falls back to 80; e.g. -1 becomes 80.
					if (compressQuality < 0 || compressQuality > 100) {
						compressQuality = 80;
					}
					// This check always passes inside this branch, since isForUpload is already
					// part of its condition.
					if (isForUpload) {
						AppUtils.log("MultiImageManager::------ bitmap.compress " + compressQuality + "%");
						bmp.compress(Bitmap.CompressFormat.JPEG, compressQuality, out);
					}
					if (compress150bmp != null && !compress150bmp.isRecycled()) {
						compress150bmp.recycle();
					}
					if (compress75bmp != null && !compress75bmp.isRecycled()) {
						compress75bmp.recycle();
					}
				} else if (isForUpload) {
					AppUtils.log("MultiImageManager::------ bitmap.compress 80%");
					bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
				} else {
					AppUtils.log("MultiImageManager::------ bitmap.compress 100%");
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				}
				out.flush();
				out.close();
			}

			currentTime = System.currentTimeMillis();
			Log.i("CompressLog", "compress consume " + (currentTime - beginTime) + " ms");

			if (DebugConfig.isDebug()) {
				// In debug builds a copy is kept at getSavePath, whose name depends on
				// compressMethod.
				FileUtils.copyFile(imagePathForWrite, getSavePath(id, compressMethod));
			}

			ExifInterface newExif = new ExifInterface(imagePathForWrite);
			ExifReader srcExifReader = null;
			srcExifReader = new ExifReader(imagePath);
			srcExifReader.readExifData().writeTo(newExif);
			// The size tags take the dimensions read from srcBitmap before the transform step.
			if (height != -1 && width != -1) {
				newExif.setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL + "");
				newExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, "" + width);
				newExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, "" + height);
			}
			newExif.saveAttributes();
		} catch (Exception e) {
			Log.e("MultiImageManager", "compressAndSaveImage-" + e);
			AppUtils.logException(e);
			deleteFile(imagePathForWrite);
			AppUtils.log("MultiImageManager::------ catch Exception " + e.getMessage());
			imagePathForWrite = "";
		} finally {
			// The isRecycled checks stop a second recycle when bmp and srcBitmap are the same
			// object.
			if (srcBitmap != null && !srcBitmap.isRecycled()) {
				srcBitmap.recycle();
			}
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}

		return imagePathForWrite;
	}

}

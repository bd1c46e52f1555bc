package com.meltavex.tcamera.android.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.meltavex.tcamera.android.gallery.PhotoItem;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;

import java.io.IOException;
import java.util.List;

/**
 * Bitmap helpers of the gallery and the camera: sampled decoding, EXIF orientation, mirroring,
 * aspect checks, and lookups in selection lists.
 */
public class BitmapUtils {

	/** Longest side of a decoded photo, for normal and high-density displays. */
	private static final int MAX_SIDE = 1280;
	private static final int MAX_SIDE_HD = 2048;

	/**
	 * Returns the index of the model whose id equals the given id, or -1.
	 */
	public static int indexOfId(String id, List list) {
		if (id != null && list != null) {
			for (int i = 0; i < list.size(); i++) {
				// Every element must be a PhotoInfoModel, or the cast throws.
				if (id.equals(((PhotoInfoModel) list.get(i)).id)) {
					return i;
				}
			}
		}
		return -1;
	}

	public static int indexOfId(int id, List list) {
		// The int id is matched as its decimal string, for example 42 matches "42".
		return indexOfId(String.valueOf(id), list);
	}

	/**
	 * Returns the index of the item whose path equals the given path, or -1.
	 */
	public static int indexOfPath(String path, List list) {
		if (path != null && list != null) {
			for (int i = 0; i < list.size(); i++) {
				// Every element must be a PhotoItem, or the cast throws.
				if (path.equals(((PhotoItem) list.get(i)).getPath())) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns true when the image's width to height ratio lies outside min..max, e.g. with 1/3
	 * and 3 a 300x1200 image (ratio 0.25) is outside. An unreadable file gives false.
	 */
	public static boolean checkAspectRatio(String path, float min, float max) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return false;
		}
		float ratio = (float) options.outWidth / options.outHeight;
		// A ratio exactly at min or max counts as inside.
		return ratio < min || ratio > max;
	}

	/**
	 * Decodes a whole file; null when it cannot be read.
	 */
	public static Bitmap decodeFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Decodes a file sampled down by powers of two while it stays at least width by height, e.g.
	 * a 4000x3000 photo for 300x300 is sampled by 8 to 500x375.
	 */
	public static Bitmap decodeBitmap(String path, int width, int height) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// The doubling stops before either side would drop below the target. A target larger than
		// the image keeps a sample size of 1.
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		// Fresh options reset inJustDecodeBounds, so this pass decodes pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Decodes a photo for upload: its longest side is kept within percent of 1280 px (2048 px on a
	 * high-density display). Sampling by powers of two comes first; with exact set, the result is
	 * then scaled down to the limit itself.
	 */
	public static Bitmap decodeBitmap(String path, int percent, boolean hdDisplay, boolean exact) {
		int sampleSize = computeThumbnailSampleSize(path, percent, hdDisplay, true);
		// 0 comes from an empty path, an unreadable file, or a percent that makes the limit 0 or
		// less.
		if (sampleSize <= 0) {
			return null;
		}
		Bitmap bitmap = decodeBitmap(path, sampleSize);
		if (bitmap == null || !exact) {
			return bitmap;
		}
		// The limit uses integer arithmetic, for example 1280 * 50 / 100 = 640.
		int maxSide = (hdDisplay ? MAX_SIDE_HD : MAX_SIDE) * percent / 100;
		int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longSide <= maxSide) {
			return bitmap;
		}
		// For example, 2000x1500 at a limit of 1280 gives scale 0.64 and 1280x960. Math.max keeps
		// very thin images at least 1 px wide.
		float scale = (float) maxSide / longSide;
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * The sample size that brings the file's longest side within percent of 1280 px (2048 px on a
	 * high-density display): the largest power of two that keeps the side at least the limit, or
	 * (without powerOfTwo) the smallest whole factor that brings it under. 0 for an unreadable
	 * file; e.g. 4000 px at 1280 gives 2, or 4 without powerOfTwo.
	 */
	public static int computeThumbnailSampleSize(String path, int percent, boolean hdDisplay, boolean powerOfTwo) {
		if (TextUtils.isEmpty(path)) {
			return 0;
		}
		// Integer arithmetic, for example 2048 * 75 / 100 = 1536.
		int maxSide = (hdDisplay ? MAX_SIDE_HD : MAX_SIDE) * percent / 100;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0 || maxSide <= 0) {
			return 0;
		}
		int longSide = Math.max(options.outWidth, options.outHeight);
		if (!powerOfTwo) {
			// ceil brings the side strictly within the limit, for example 4000 / 1280 = 3.125
			// gives 4.
			return Math.max(1, (int) Math.ceil((double) longSide / maxSide));
		}
		int sampleSize = 1;
		// The power-of-two result can leave the side above the limit. For example, 4000 px at 1280
		// gives 2, which decodes to 2000 px; the exact scaling in decodeBitmap covers that gap.
		while (longSide / (sampleSize * 2) >= maxSide) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/**
	 * Decodes a file at the given sample size; null when it cannot be read.
	 */
	public static Bitmap decodeBitmap(String path, int sampleSize) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Values below 1 are treated as 1.
		options.inSampleSize = Math.max(1, sampleSize);
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decodes a file sampled as computeInSampleSize says for minSideLength and maxNumOfPixels.
	 */
	public static Bitmap decodeSampledBitmap(String path, int minSideLength, int maxNumOfPixels) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		return decodeBitmap(path, computeInSampleSize(options, minSideLength, maxNumOfPixels));
	}

	/**
	 * The sample size for decoded bounds so the image keeps at most maxNumOfPixels pixels and its
	 * short side stays near minSideLength (-1 for either means no limit); powers of two up to 8,
	 * then multiples of 8. E.g. 4000x3000 with -1 and 1080*1080 gives 4.
	 */
	public static int computeInSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// This is the smallest factor that meets the pixel cap. For example, 4000x3000 with
		// 1080*1080 gives ceil(sqrt(12000000 / 1166400)) = ceil(3.21) = 4.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		// 128 stands in for no minimum-side limit.
		int upperBound = (minSideLength == -1) ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int initialSize;
		// When the two limits conflict, the pixel cap wins.
		if (upperBound < lowerBound) {
			initialSize = lowerBound;
		} else if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			initialSize = 1;
		} else if (minSideLength == -1) {
			initialSize = lowerBound;
		} else {
			initialSize = upperBound;
		}
		int sampleSize;
		// The size is rounded up to a power of two, for example 3 gives 4 and 5 gives 8.
		if (initialSize <= 8) {
			sampleSize = 1;
			while (sampleSize < initialSize) {
				sampleSize <<= 1;
			}
		} else {
			// Above 8 the size is rounded up to a multiple of 8, for example 9 gives 16 and 17
			// gives 24.
			sampleSize = (initialSize + 7) / 8 * 8;
		}
		return sampleSize;
	}

	/**
	 * Returns the clockwise rotation the file's EXIF orientation asks for: 0, 90, 180 or 270.
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag reads as normal. Flipped and transposed orientations give 0 here.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			// An unreadable file is treated as upright.
			return 0;
		}
	}

	/**
	 * Turns a bitmap decoded from the file upright as its EXIF orientation says, flips included.
	 * With nothing to do the same bitmap is returned.
	 */
	public static Bitmap processExifTransform(String path, Bitmap bitmap) throws IOException {
		if (bitmap == null || TextUtils.isEmpty(path)) {
			return bitmap;
		}
		// An unreadable file throws IOException here, unlike readPictureDegree.
		ExifInterface exif = new ExifInterface(path);
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		Matrix matrix = new Matrix();
		switch (orientation) {
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
			matrix.setScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			matrix.setRotate(180);
			break;
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			matrix.setScale(1, -1);
			break;
		case ExifInterface.ORIENTATION_TRANSPOSE:
			// postScale applies after the rotation, so the bitmap is rotated first and then
			// mirrored.
			matrix.setRotate(90);
			matrix.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			matrix.setRotate(90);
			break;
		case ExifInterface.ORIENTATION_TRANSVERSE:
			matrix.setRotate(-90);
			matrix.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			matrix.setRotate(-90);
			break;
		default:
			return bitmap;
		}
		// The source is not recycled here, so the caller still owns it.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Returns the bitmap flipped left to right; the source is recycled.
	 */
	public static Bitmap mirrorBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.setScale(-1, 1);
		Bitmap mirrored = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap can return its source, and recycling it then would destroy the result.
		if (mirrored != bitmap) {
			bitmap.recycle();
		}
		return mirrored;
	}
}

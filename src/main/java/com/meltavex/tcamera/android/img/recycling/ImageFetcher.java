package com.meltavex.tcamera.android.img.recycling;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.img.CropType;
import com.meltavex.tcamera.android.img.ImageSizeUtils;
import com.meltavex.tcamera.android.img.recycling.drawable.CountingBitmapDrawable;
import com.meltavex.tcamera.android.utils.Md5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches and decodes the images of the RecyclingImageLoader: remote images through a disk cache,
 * local files, content, assets and drawable resources, each decoded at the size the options ask
 * for into a CountingBitmapDrawable.
 */
public class ImageFetcher {

	private static final String DISK_CACHE_DIR = "image_cache";
	private static final int BUFFER_SIZE = 8 * 1024;
	private static final int TIMEOUT_MS = 20 * 1000;

	/**
	 * The memory-cache key: the uri with the size and crop the options ask for.
	 */
	public static String getCacheKey(String uri, ImageLoadOptions options) {
		if (options == null) {
			return uri;
		}
		// Size, crop and quality are part of the key, so one uri loaded at different sizes gives
		// separate cache entries.
		return new StringBuilder(uri).append("#").append(options.sizeKey).append("#").append(options.cropType)
				.append(options.lowQuality ? "#lq" : "").toString();
	}

	/**
	 * The part of a "drawable://" uri that follows the scheme, for a resource id.
	 */
	public static String toDrawableUri(int resId) {
		return String.valueOf(resId);
	}

	public static int toResId(String drawableUri) {
		try {
			return Integer.parseInt(drawableUri);
		} catch (NumberFormatException e) {
			// A non-numeric id gives 0, which loadDrawable treats as no resource.
			return 0;
		}
	}

	/**
	 * The memory-cache budget in KB: the given share of the heap, e.g. 0.15 of 64 MB gives 9830.
	 */
	public static int calculateCacheSize(float percent) {
		return Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
	}

	/**
	 * Bitmaps can be reused through inBitmap from API 11 on.
	 */
	public static boolean canReuseBitmaps() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * The directory of downloaded images, on external storage when there is one, else internal.
	 */
	public static String getDiskCacheDir() {
		Context context = TCameraApplication.getContext();
		if (context == null) {
			return null;
		}
		// The external cache dir is null when external storage is unavailable.
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		if (dir == null) {
			return null;
		}
		File cacheDir = new File(dir, DISK_CACHE_DIR);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cacheDir.getAbsolutePath();
	}

	private static File getDiskCacheFile(String url) {
		String dir = getDiskCacheDir();
		if (TextUtils.isEmpty(dir)) {
			return null;
		}
		// The MD5 of the url gives a fixed-length file name without the url's slashes or query
		// characters. The same url always maps to the same file.
		return new File(dir, Md5Util.md5(url));
	}

	/**
	 * Puts a local file in the disk cache under a remote url, so the url shows at once without a
	 * download (e.g. a photo just uploaded from that file).
	 */
	public static void bindUrl(String localPath, String url) {
		if (TextUtils.isEmpty(localPath) || TextUtils.isEmpty(url)) {
			return;
		}
		File src = new File(localPath);
		File dst = getDiskCacheFile(url);
		// An existing cache file is kept and never overwritten here.
		if (!src.exists() || dst == null || dst.exists()) {
			return;
		}
		try {
			// copy closes both streams itself.
			copy(new FileInputStream(src), new FileOutputStream(dst), -1, null, null);
		} catch (IOException e) {
			e.printStackTrace();
			// A partly copied file is removed so it is not later taken as a cached image.
			dst.delete();
		}
	}

	/**
	 * Downloads an http or https image into the disk cache unless it is there already, reporting
	 * progress to the listener, then decodes the cached file.
	 */
	public static Drawable fetchRemote(String uri, ImageLoadOptions options, Handler handler, ImageLoadListener listener)
			throws IOException {
		File cacheFile = getDiskCacheFile(uri);
		if (cacheFile == null) {
			throw new FileNotFoundException("no disk cache for " + uri);
		}
		// An empty file counts as missing. forceReload downloads again over an existing file.
		if (!cacheFile.exists() || cacheFile.length() <= 0 || options.forceReload) {
			if (options.getSkipIfOffline()) {
				throw new LoadException(null, LoadException.TYPE_NOT_ALLOWED);
			}
			download(uri, cacheFile, handler, listener);
		}
		return decode(uri, cacheFile.getAbsolutePath(), null, options);
	}

	private static void download(String uri, File cacheFile, Handler handler, ImageLoadListener listener)
			throws IOException {
		Log.v("IMAGE_LOADER", "ImageFetcher.download(), uri:" + uri);
		HttpURLConnection connection = null;
		// The download is written to a .tmp file and renamed, so the cache file appears only when
		// it is complete.
		File tmp = new File(cacheFile.getAbsolutePath() + ".tmp");
		try {
			connection = (HttpURLConnection) new URL(uri).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("http " + code + " for " + uri);
			}
			// A content length of -1, meaning unknown, leaves the listener without progress
			// reports, because copy reports only when the total is positive.
			copy(connection.getInputStream(), new FileOutputStream(tmp), connection.getContentLength(), handler,
					listener);
			if (!tmp.renameTo(cacheFile)) {
				throw new IOException("cannot write " + cacheFile);
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			// After a successful rename the temp file is gone. After a failure it is removed here.
			if (tmp.exists()) {
				tmp.delete();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out, final int total, Handler handler,
			final ImageLoadListener listener) throws IOException {
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			int current = 0;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				current += read;
				if (listener != null && total > 0) {
					// current keeps changing, so the posted runnable captures a final copy.
					final int progress = current;
					if (handler != null) {
						// With a handler, progress is delivered on that handler's thread. Without
						// one, it is delivered on the copying thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onLoadProgress(progress, total);
							}
						});
					} else {
						listener.onLoadProgress(progress, total);
					}
				}
			}
			out.flush();
		} finally {
			// Both streams are closed even on failure, so callers must not reuse them.
			in.close();
			out.close();
		}
	}

	/**
	 * Decodes a file given as a path or a "file://" uri.
	 */
	public static Drawable decodeFile(String fileUri, ImageLoadOptions options) throws IOException {
		String path = fileUri;
		// A bare path is used unchanged.
		if (ImageSource.fromUri(fileUri) == ImageSource.FILE) {
			path = ImageSource.FILE.unwrap(fileUri);
		}
		if (!new File(path).exists()) {
			throw new FileNotFoundException(path);
		}
		return decode(fileUri, path, null, options);
	}

	/**
	 * Decodes a stream, which is read whole and closed.
	 */
	public static Drawable decodeStream(String uri, InputStream in, ImageLoadOptions options) throws IOException {
		if (in == null) {
			throw new FileNotFoundException(uri);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// decode reads the data twice, once for bounds and once for pixels. A stream cannot be
		// rewound, so it is read whole into memory first.
		copy(in, bytes, -1, null, null);
		return decode(uri, null, bytes.toByteArray(), options);
	}

	public static InputStream openContactStream(String uri) throws IOException {
		ContentResolver resolver = TCameraApplication.getContext().getContentResolver();
		return ContactsContract.Contacts.openContactPhotoInputStream(resolver, Uri.parse(uri));
	}

	public static InputStream openContentStream(String uri) throws IOException {
		ContentResolver resolver = TCameraApplication.getContext().getContentResolver();
		return resolver.openInputStream(Uri.parse(uri));
	}

	public static InputStream openAssetStream(String uri) throws IOException {
		return TCameraApplication.getContext().getAssets().open(ImageSource.ASSETS.unwrap(uri));
	}

	/**
	 * Loads a "drawable://" uri off the main thread.
	 */
	public static Drawable loadResource(String uri, ImageLoadOptions options) {
		Context context = options.context != null ? options.context : TCameraApplication.getContext();
		return loadDrawable(context, uri, options);
	}

	/**
	 * Decodes a bitmap resource into a CountingBitmapDrawable; any other resource (shapes,
	 * selectors) is returned as the platform drawable.
	 */
	public static Drawable loadDrawable(Context context, String uri, ImageLoadOptions options) {
		int resId = toResId(ImageSource.DRAWABLE.unwrap(uri));
		// Ids of 0 or below, including unparsable ones, give null.
		if (resId <= 0) {
			return null;
		}
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		if (options.lowQuality) {
			// RGB_565 uses 2 bytes per pixel instead of 4 and keeps no alpha.
			decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		}
		// A colour (the list placeholders) is no bitmap: the platform's decodeResource gives null for it.
		Bitmap bitmap = "color".equals(context.getResources().getResourceTypeName(resId)) ? null
				: BitmapFactory.decodeResource(context.getResources(), resId, decodeOptions);
		if (bitmap == null) {
			// Resources that are not bitmaps are returned as the platform drawable, not a
			// CountingBitmapDrawable.
			return context.getResources().getDrawable(resId);
		}
		CountingBitmapDrawable drawable = new CountingBitmapDrawable(context.getResources(), bitmap);
		drawable.setUri(uri);
		return drawable;
	}

	/**
	 * Decodes from a file path or from bytes, sampled down to the options' size and cropped as
	 * they ask.
	 */
	private static Drawable decode(String uri, String path, byte[] data, ImageLoadOptions options) throws IOException {
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		// The first pass reads only the bounds to choose a sample size.
		decodeOptions.inJustDecodeBounds = true;
		if (path != null) {
			BitmapFactory.decodeFile(path, decodeOptions);
		} else {
			BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
		}
		int sampleSize = ImageSizeUtils.computeSampleSize(decodeOptions.outWidth, decodeOptions.outHeight,
				options.sizeKey);

		// Fresh options reset inJustDecodeBounds, so this pass decodes pixels.
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = sampleSize;
		if (options.lowQuality) {
			decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		}
		Bitmap bitmap;
		if (path != null) {
			bitmap = BitmapFactory.decodeFile(path, decodeOptions);
		} else {
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
		}
		if (bitmap == null) {
			// A failed decode throws instead of returning null, so the caller sees the failure.
			throw new IOException("cannot decode " + uri);
		}

		int targetWidth = ImageSizeUtils.parseWidth(options.sizeKey);
		int targetHeight = ImageSizeUtils.parseHeight(options.sizeKey);
		bitmap = crop(bitmap, options.cropType, targetWidth, targetHeight);

		CountingBitmapDrawable drawable = new CountingBitmapDrawable(
				TCameraApplication.getContext().getResources(), bitmap);
		drawable.setUri(uri);
		drawable.sampleSize = sampleSize;
		drawable.widthHint = targetWidth;
		drawable.heightHint = targetHeight;
		drawable.scaleType = options.cropType;
		return drawable;
	}

	/**
	 * Cuts the bitmap to the target's aspect ratio: CROP_HEAD keeps the top (or left) part,
	 * CROP_MIDDLE the centre; CROP_NOTHING or an unknown target leaves it whole.
	 */
	private static Bitmap crop(Bitmap bitmap, CropType cropType, int targetWidth, int targetHeight) {
		if (cropType == null || cropType == CropType.CROP_NOTHING || targetWidth <= 0 || targetHeight <= 0) {
			return bitmap;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int cropWidth = width;
		int cropHeight = height;
		// Cross-multiplying in long compares the aspect ratios without division or int overflow.
		// For example, 1000x500 for a 100x100 target crops the width to 500.
		if ((long) width * targetHeight > (long) height * targetWidth) {
			cropWidth = (int) ((long) height * targetWidth / targetHeight);
		} else {
			cropHeight = (int) ((long) width * targetHeight / targetWidth);
		}
		// An exact aspect match needs no copy.
		if (cropWidth == width && cropHeight == height) {
			return bitmap;
		}
		// Any type other than CROP_MIDDLE keeps the top-left corner. For CROP_MIDDLE, 1000x500 cut
		// to 500 wide starts at x = 250.
		int x = 0;
		int y = 0;
		if (cropType == CropType.CROP_MIDDLE) {
			x = (width - cropWidth) / 2;
			y = (height - cropHeight) / 2;
		}
		Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, cropWidth, cropHeight);
		// createBitmap can return its source, so the source is recycled only when it is a
		// different bitmap.
		if (cropped != bitmap) {
			bitmap.recycle();
		}
		return cropped;
	}
}

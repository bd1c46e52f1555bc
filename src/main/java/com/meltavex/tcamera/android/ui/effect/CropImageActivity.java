/*
 * Lets the user frame part of one image and hands that part back to the caller. start packs the
 * source Uri and two options into the intent; onCreate reads them, loads the bitmap with
 * loadBitmap and, if that fails, shows an error and cancels at once. The done button runs
 * saveCroppedImage, which writes a JPEG into the image cache and finishes with RESULT_OK and the
 * file's Uri. Cancel, a missing crop or a write error finish with RESULT_CANCELED.
 */
package com.meltavex.tcamera.android.ui.effect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.gallery.ImageCompressor;
import com.meltavex.tcamera.android.img.BitmapUtils;
import com.meltavex.tcamera.android.publisher.photo.cropper.CropImageView;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops one image: shows it in a CropImageView and, on done, saves the framed part as a JPEG in
 * the image cache and returns RESULT_OK with its Uri in "extra_image_uri" (and, when asked, the
 * cropped bitmap in "data"). Cancel returns RESULT_CANCELED.
 */
public class CropImageActivity extends BaseFragmentActivity {

	/**
	 * Keys of the extras that start writes and onCreate reads; EXTRA_IMAGE_URI is the key of the
	 * result.
	 */
	static final String EXTRA_RETURN_DATA = "return_data";
	static final String EXTRA_FIXED_ASPECT_RATIO = "fixed_aspect_ratio";
	public static final String EXTRA_IMAGE_URI = "extra_image_uri";

	private CropImageView cropImageView;
	private Uri imageUri;
	private boolean returnData;

	/**
	 * Starts cropping the image at uri for a result under requestCode; with fixedAspectRatio the
	 * frame stays square.
	 */
	public static void start(Activity activity, Uri uri, boolean returnData, boolean fixedAspectRatio, int requestCode) {
		Intent intent = new Intent(activity, CropImageActivity.class);
		intent.setData(uri);
		intent.putExtra(EXTRA_RETURN_DATA, returnData);
		intent.putExtra(EXTRA_FIXED_ASPECT_RATIO, fixedAspectRatio);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image_activity);
		cropImageView = (CropImageView) findViewById(R.id.crop_image_view);

		Intent intent = getIntent();
		imageUri = intent.getData();
		returnData = intent.getBooleanExtra(EXTRA_RETURN_DATA, false);
		// Both options default to false when the extras are absent.
		cropImageView.setFixedAspectRatio(intent.getBooleanExtra(EXTRA_FIXED_ASPECT_RATIO, false));

		Bitmap bitmap = loadBitmap(imageUri);
		// A missing Uri, an unreadable source or running out of memory all arrive here as null;
		// the early return means the buttons never get their listeners.
		if (bitmap == null) {
			AppUtils.showToast(getString(R.string.gallery_image_error), false);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		cropImageView.setImageBitmap(bitmap);

		findViewById(R.id.crop_image_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.crop_image_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCroppedImage();
			}
		});
	}

	/**
	 * Reads a file Uri through its path (turned upright by its EXIF) and any other Uri through the
	 * content resolver.
	 */
	private Bitmap loadBitmap(Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			// File Uris go through BitmapUtils so the EXIF orientation can be applied from the
			// path; every other scheme is decoded from the stream as stored, with no turn.
			if ("file".equals(uri.getScheme())) {
				String path = uri.getPath();
				Bitmap bitmap = BitmapUtils.decodeBitmap(path, 100, false, true);
				return BitmapUtils.processExifTransform(path, bitmap);
			}
			InputStream in = getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				if (in != null) {
					in.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	void saveCroppedImage() {
		Bitmap cropped = cropImageView.getCroppedImage();
		// When the view yields no bitmap, the caller gets RESULT_CANCELED rather than an empty
		// result.
		if (cropped == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// The time in milliseconds gives each crop its own name, so earlier results in the cache
		// are not overwritten.
		File file = new File(ImageCompressor.getCacheDirectory(), "crop_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// JPEG at quality 90 out of 100.
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			AppUtils.showToast(getString(R.string.gallery_space_error), false);
			setResult(RESULT_CANCELED);
			finish();
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Intent result = new Intent();
		result.putExtra(EXTRA_IMAGE_URI, Uri.fromFile(file));
		if (returnData) {
			// The bitmap itself is added only when the caller asked for it; the Uri is always
			// there.
			result.putExtra("data", cropped);
		}
		setResult(RESULT_OK, result);
		finish();
	}
}

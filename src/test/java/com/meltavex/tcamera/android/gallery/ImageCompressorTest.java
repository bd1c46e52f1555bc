/*
 * Checks ImageCompressor.compressAndSave on small JPEGs written with ImageIO. It covers the cache
 * file path named by the id, the size and EXIF width it keeps, compressing its own output again,
 * the mode chosen by the last flag, a missing source, and turning a photo upright by its EXIF
 * orientation.
 */
package com.meltavex.tcamera.android.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCompressorTest {

	@Test
	public void compressesAPhotoForUploadIntoTheImageCache() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "upload.jpg");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		ImageCompressor compressor = new ImageCompressor();

		// The output goes to the cache directory as "<id>.jpg", so id 7 gives "7.jpg".
		String plain = compressor.compressAndSave(7, photo.getAbsolutePath(), false, true, false);
		assertEquals(ImageCompressor.getCacheDirectory() + "7.jpg", plain);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(plain, bounds);
		// A 64×48 source keeps its width of 64. The saved EXIF width also reads "64".
		assertEquals(64, bounds.outWidth);
		assertEquals("64", new ExifInterface(plain).getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
		// Passing the output file back in with the same id gives back the same path.
		assertEquals(plain, compressor.compressAndSave(7, plain, false, true, false));

		// With the last flag true, the test checks only that a non-empty file is written.
		String smart = compressor.compressAndSave(8, photo.getAbsolutePath(), false, true, true);
		assertTrue(new File(smart).length() > 0);

		// An unreadable source gives an empty string, not null and not an exception.
		assertEquals("", compressor.compressAndSave(9, "/no/such/photo.jpg", false, true, false));
	}

	@Test
	public void aPhotoTakenSidewaysIsTurnedUpright() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sideways.jpg");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
		// Marks the 64×48 file as rotated by 90 degrees. The output should be 48×64, with its
		// orientation reset to normal so viewers do not turn it again.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();

		String out = new ImageCompressor().compressAndSave(10, photo.getAbsolutePath(), false, true, false);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(out, bounds);
		assertEquals(48, bounds.outWidth);
		assertEquals(64, bounds.outHeight);
		assertEquals(String.valueOf(ExifInterface.ORIENTATION_NORMAL),
				new ExifInterface(out).getAttribute(ExifInterface.TAG_ORIENTATION));
	}
}

/*
 * Drives the pick-then-crop flow from a bare host activity under Robolectric. The helper starts a
 * pick through the host and answers the gallery request with a freshly written JPEG. It then
 * checks that the host opens the crop screen on that file and builds that screen. The tests press
 * done or cancel and may feed the result back to the host, whose callback writes the field below,
 * so its value shows whether a crop reached the caller.
 */
package com.meltavex.tcamera.android.ui.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.gallery.GalleryActivity;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.publisher.photo.ImageUriCallback;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {

	/**
	 * An empty subclass, so the test can build a concrete BaseFragmentActivity and use its
	 * inherited page-starting code.
	 */
	public static class Host extends BaseFragmentActivity {
	}

	/**
	 * Set only by the pick callback, so it stays null unless a crop result is handed back to the
	 * host.
	 */
	private Uri picked;

	/** Picks a photo in the gallery for cropping, as BaseFragmentActivity.startPage does. */
	private CropImageActivity pickAndOpenCrop(Host host) throws Exception {
		// A second pick within 500 ms of the last is refused (AppUtils.isBusy).
		Thread.sleep(600);
		host.startPage(new ImageUriCallback() {
			@Override
			public void onImageSelected(Uri uri) {
				picked = uri;
			}
		});
		// The gallery must be opened for a result, and its request code is asserted so the reply
		// below goes to that same request.
		ShadowActivity.IntentForResult gallery = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
		assertEquals(10014, gallery.requestCode);

		File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "portrait.jpg");
		// A 60 by 80 all-black RGB image is enough for a readable JPEG, and writing it to the
		// app's files directory makes the path real for the crop screen.
		ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		ArrayList<PhotoInfoModel> photos = new ArrayList<PhotoInfoModel>();
		photos.add(new PhotoInfoModel("5", photo.getAbsolutePath()));
		shadowOf(host).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("photo_info_list", photos));

		// The gallery reply alone must make the host open the crop screen, with the picked file's
		// Uri as its data.
		ShadowActivity.IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
		assertEquals(105, crop.requestCode);
		assertEquals(Uri.fromFile(photo), crop.intent.getData());
		return Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
	}

	@Test
	public void doneSavesTheCropAndHandsItsUriToTheCaller() throws Exception {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		CropImageActivity crop = pickAndOpenCrop(host);
		crop.findViewById(R.id.crop_image_done).performClick();
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Intent result = shadowOf(crop).getResultIntent();
		Uri uri = result.getParcelableExtra(CropImageActivity.EXTRA_IMAGE_URI);
		assertTrue(new File(uri.getPath()).length() > 0);
		// The crop comes back only as a Uri to a saved, non-empty file, and the result carries no
		// "data" extra.
		assertNull(result.getParcelableExtra("data"));

		// Passing the crop screen's own intent lets the shadow match it to the request it was
		// started for, so the host's callback gets the Uri.
		shadowOf(host).receiveResult(crop.getIntent(), Activity.RESULT_OK, result);
		assertEquals(uri, picked);
	}

	@Test
	public void cancelOrAnUnreadableImageReturnsNothing() throws Exception {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		CropImageActivity crop = pickAndOpenCrop(host);
		crop.findViewById(R.id.crop_image_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
		assertTrue(crop.isFinishing());

		// A file Uri to a path that does not exist: the crop screen must cancel and finish during
		// setup, with no click.
		Intent missing = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
				.setData(Uri.fromFile(new File("/no/such/photo.jpg")));
		CropImageActivity broken = Robolectric.buildActivity(CropImageActivity.class, missing).setup().get();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(broken).getResultCode());
		assertTrue(broken.isFinishing());
		// Neither cancel reached the callback, because no result was handed back to the host.
		assertNull(picked);
	}
}

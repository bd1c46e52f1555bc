/*
 * Drives GalleryActivity under Robolectric against a content provider that answers MediaStore
 * queries with three JPEGs written to filesDir. Each test opens the gallery with a bundle built by
 * PhotoPickerLauncher. It polls until the activity's photoItems match Media.paths, taps grid
 * cells, then reads the result intent, the next started activity, toasts or dialogs. The tests
 * cover single and multiple picks, the editor hand-off, cancelling, the camera cell, album
 * switching, profile upload and the batch-edit limit.
 */
package com.meltavex.tcamera.android.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.publisher.camera.CameraActivity;
import com.meltavex.tcamera.android.publisher.photo.PhotoEditActivity;
import com.meltavex.tcamera.android.publisher.photo.PhotoPickerLauncher;
import com.meltavex.tcamera.android.ui.CustomDialog;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

	/** The device's photos, newest first, as MediaStore answers the gallery's queries. */
	public static class Media extends ContentProvider {
		/**
		 * Static so setUp can fill it before Robolectric builds the provider. Index 0 is the
		 * newest photo.
		 */
		static final List<String> paths = new ArrayList<String>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// Only image URIs get rows. Any other MediaStore URI gets an empty cursor with the
			// requested columns.
			if (!uri.getPath().contains("images")) {
				return cursor;
			}
			// An aggregate query is answered with a single row carrying paths.size(), or with no
			// row at all when there are no photos.
			if (Arrays.asList(projection).contains("count(*)")) {
				if (!paths.isEmpty()) {
					cursor.addRow(row(projection, 0, paths.size()));
				}
				return cursor;
			}
			for (int i = 0; i < paths.size(); i++) {
				// With a selection on _data and arguments, only the row whose path equals args[0]
				// is returned. Otherwise every photo is returned.
				if (args == null || !selection.contains("_data") || paths.get(i).equals(args[0])) {
					cursor.addRow(row(projection, i, 0));
				}
			}
			return cursor;
		}

		/**
		 * Fills each requested column by name. Path index 1 gives _id 101 and datetaken 999999, so
		 * later paths look older. All photos share bucket "77" named "Camera". Columns not named
		 * here are left null.
		 */
		private static Object[] row(String[] projection, int i, int count) {
			Object[] row = new Object[projection.length];
			for (int c = 0; c < projection.length; c++) {
				String column = projection[c];
				if (column.equals("_id")) {
					row[c] = 100 + i;
				} else if (column.equals("_data")) {
					row[c] = paths.get(i);
				} else if (column.equals("datetaken")) {
					row[c] = 1000000L - i;
				} else if (column.equals("bucket_id")) {
					row[c] = "77";
				} else if (column.equals("bucket_display_name")) {
					row[c] = "Camera";
				} else if (column.equals("count(*)")) {
					row[c] = count;
				}
			}
			return row;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		// paths is static and outlives each test, so it must be emptied before the three files are
		// added again.
		Media.paths.clear();
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
		dir.mkdirs();
		for (int i = 0; i < 3; i++) {
			File file = new File(dir, "photo" + i + ".jpg");
			// Widths are 40 + i, so the photo at index 1 is 41 pixels wide. singlePick checks this
			// value.
			ImageIO.write(new BufferedImage(40 + i, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
			Media.paths.add(file.getAbsolutePath());
		}
		// Registers Media under MediaStore's authority, so the gallery's queries through the
		// content resolver land in it.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// Makes StatFs on the external storage directory report these block counts instead of
		// nothing.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	private GalleryActivity open(int maxCount, int flags) throws InterruptedException {
		return open(PhotoPickerLauncher.buildGalleryBundle(maxCount, flags));
	}

	/** Opens the gallery as PhotoPickerLauncher does and waits for the photos to show. */
	private GalleryActivity open(Bundle extras) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class);
		intent.putExtras(extras);
		return open(intent);
	}

	/**
	 * The photos load off the main thread. The loop idles the main looper for up to 10 s until
	 * photoItems reaches Media.paths.size(). The final idle and assert catch a load that never
	 * finished.
	 */
	private GalleryActivity open(Intent intent) throws InterruptedException {
		GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		long end = System.currentTimeMillis() + 10000;
		while (activity.photoItems.size() < Media.paths.size() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Media.paths.size(), activity.photoItems.size());
		return activity;
	}

	private static void tap(GalleryActivity activity, int position) {
		GridView grid = (GridView) activity.findViewById(R.id.gallery_image_grid);
		// getChildAt takes an index among the visible children, so the adapter position is shifted
		// by the first visible one.
		View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
		grid.performItemClick(cell, position, position);
		// Idling runs anything the click posted before the caller checks its result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ArrayList<PhotoInfoModel> result(Activity activity) {
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// Fails unless the activity set RESULT_OK, then returns the picked photos under
		// "photo_info_list".
		return shadowOf(activity).getResultIntent().getParcelableArrayListExtra("photo_info_list");
	}

	@Test
	public void singlePickReturnsTheTappedPhoto() throws Exception {
		// Maximum 1 with no flags, so a single tap returns at once instead of opening an editor.
		GalleryActivity activity = open(1, 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gallery_image_grid).getVisibility());
		tap(activity, 1);
		ArrayList<PhotoInfoModel> photos = result(activity);
		assertEquals(1, photos.size());
		assertEquals(Media.paths.get(1), photos.get(0).originalPath);
		// The id comes from the _id column: 100 + 1 gives "101". The width 41 is read from the
		// file itself.
		assertEquals("101", photos.get(0).id);
		assertEquals(41, photos.get(0).width);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withEffectsThePickGoesOnToTheEditor() throws Exception {
		// The default flags send a pick to PhotoEditActivity. The extra request_code becomes that
		// activity's request code.
		Bundle extras = PhotoPickerLauncher.buildGalleryBundle(1, PhotoPickerLauncher.getDefaultFlags());
		extras.putInt("request_code", 10013);
		GalleryActivity activity = open(extras);
		tap(activity, 2);
		ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PhotoEditActivity.class.getName(), editor.intent.getComponent().getClassName());
		assertEquals(10013, editor.requestCode);
		// The editor starts at index 0 of the one-photo list. The gallery stays open to wait for
		// the editor's result.
		assertEquals(0, editor.intent.getIntExtra("index", -1));
		ArrayList<PhotoInfoModel> photos = editor.intent.getParcelableArrayListExtra("photo_info_list");
		assertEquals(Media.paths.get(2), photos.get(0).originalPath);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void multiPickStopsAtTheMaximumAndConfirmReturnsThePicks() throws Exception {
		// Maximum 2. After positions 0 and 2 are picked, a third tap is refused with the max-count
		// toast and the list stays at 2.
		GalleryActivity activity = open(2, 0);
		tap(activity, 0);
		tap(activity, 2);
		assertEquals(2, activity.photoList.size());
		tap(activity, 1);
		assertEquals(2, activity.photoList.size());
		assertEquals(String.format(activity.getString(R.string.gallery_toast_reach_max_num), 2),
				ShadowToast.getTextOfLatestToast());
		// Tapping a picked photo again unpicks it. That frees a slot, so position 1 can be added.
		tap(activity, 0);
		assertEquals(1, activity.photoList.size());
		tap(activity, 1);

		activity.findViewById(R.id.gallery_btn_preview_done).performClick();
		ArrayList<PhotoInfoModel> photos = result(activity);
		// Picks come back in the order they were made, not in grid order: 2 first (still held),
		// then 1.
		assertEquals(Arrays.asList(Media.paths.get(2), Media.paths.get(1)),
				Arrays.asList(photos.get(0).originalPath, photos.get(1).originalPath));
	}

	@Test
	public void cancelAsksFirstOnlyWhenPhotosArePicked() throws Exception {
		// With nothing picked, the back button cancels and finishes at once.
		GalleryActivity empty = open(2, 0);
		empty.findViewById(R.id.title_left_iv).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
		assertTrue(empty.isFinishing());

		GalleryActivity picked = open(2, 0);
		tap(picked, 0);
		// With one photo picked, back opens a CustomDialog instead. Confirming it cancels and
		// finishes.
		picked.findViewById(R.id.title_left_iv).performClick();
		assertFalse(picked.isFinishing());
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.renren_dialog_ok_btn).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picked).getResultCode());
		assertTrue(picked.isFinishing());
	}

	@Test
	public void cameraCellOpensTheCameraAndShiftsThePhotos() throws Exception {
		// Flags 4 put a camera cell at position 0. Tapping it starts CameraActivity with
		// show_thumb false.
		GalleryActivity activity = open(1, 4);
		tap(activity, 0);
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		assertFalse(camera.getBooleanExtra("show_thumb", true));
		// The camera cell shifts each photo one place, so position 1 holds paths[0].
		tap(activity, 1);
		assertEquals(Media.paths.get(0), result(activity).get(0).originalPath);
	}

	@Test
	public void choosingAnAlbumReloadsItsPhotosAndKeepsTheChoice() throws Exception {
		GalleryActivity activity = open(2, 0);
		TextView title = (TextView) activity.findViewById(R.id.title_middle_tv);
		// Tapping the title opens the album list. It has two rows: all photos, and the "Camera"
		// bucket that every row from Media carries.
		title.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView albums = (ListView) activity.findViewById(R.id.gallery_pictures_floder_list);
		assertEquals(2, albums.getAdapter().getCount());
		TextView all = (TextView) albums.getChildAt(0).findViewById(R.id.photo_count_tv);
		// The all-photos row shows the total count of 3 inside this label.
		assertEquals("(3\u5f20)", all.getText().toString());

		// Choosing the bucket retitles the screen, stores its id "77" under selected_album_id and
		// hides the album list. The photos then reload off the main thread, so the loop waits for
		// them as open does.
		albums.getChildAt(1).performClick();
		assertEquals("Camera", title.getText().toString());
		assertEquals(Arrays.asList("77"), AppUtils.getStringList(activity, "selected_album_id"));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.gallery_pictures_floder_layout).getVisibility());
		long end = System.currentTimeMillis() + 10000;
		while (activity.photoItems.size() < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(3, activity.photoItems.size());
	}

	@Test
	public void profileUploadAtTheMaximumOffersToUploadThePicks() throws Exception {
		// upload_from 26 with maximum 2. A third tap opens a dialog instead of only a toast.
		// Confirming it returns the two picks and passes upload_from back in the result.
		Bundle extras = PhotoPickerLauncher.buildGalleryBundle(2, 0);
		extras.putInt("upload_from", 26);
		GalleryActivity activity = open(extras);
		tap(activity, 0);
		tap(activity, 1);
		tap(activity, 2);
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.renren_dialog_ok_btn).performClick();
		assertEquals(2, result(activity).size());
		assertEquals(26, shadowOf(activity).getResultIntent().getIntExtra("upload_from", 0));
	}

	public static class Host extends BaseFragmentActivity {
	}

	@Test
	public void batchEditTellsItsOwnLimitThroughTheFromExtras() throws Exception {
		// Host is an empty BaseFragmentActivity, used only to call putFromExtra and
		// startPageWithBundle the way a batch-edit screen would.
		Host editor = Robolectric.buildActivity(Host.class).setup().get();
		editor.putFromExtra("gallery_pick_from", "photo_batch_edit");
		Thread.sleep(600); // a pick within 500 ms of the last is refused (AppUtils.isBusy)
		// The started GalleryActivity intent is taken from the host and opened directly. Its
		// maximum of 2 comes from this call.
		editor.startPageWithBundle(null, null, 2, 0);
		GalleryActivity activity = open(shadowOf(editor).getNextStartedActivity());
		tap(activity, 0);
		tap(activity, 1);
		tap(activity, 2);
		// The third tap is refused with the batch-edit toast rather than the generic max-count
		// toast.
		assertEquals("\u6279\u91cf\u7f16\u8f91\u6700\u591a\u652f\u63019\u5f20\u7167\u7247",
				ShadowToast.getTextOfLatestToast());
	}
}

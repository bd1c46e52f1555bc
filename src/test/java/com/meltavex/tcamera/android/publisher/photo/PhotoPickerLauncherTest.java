/*
 * Exercises the photo-picking entry points of BaseFragmentActivity on an empty subclass. These are
 * startPage with an ImageUriCallback, and startPageWithBundle with a PhotoPageBundleRequest, an
 * extras bundle, a max count and a flag int. Each step starts a pick, then uses next to idle the
 * looper, pop the started-for-result intent and check its target class and request code. It then
 * feeds a result back with receiveResult. Callbacks append strings to events, and each test
 * compares that list at the end. The single-photo path runs gallery (10014), then crop (105), then
 * the Uri callback. The bundle path runs gallery (10011), then a selection or a cancel callback.
 */
package com.meltavex.tcamera.android.publisher.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.gallery.GalleryActivity;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.ui.effect.CropImageActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Picking photos through a screen's startPage / startPageWithBundle: the gallery is opened with
 * its flag bundle and the results are routed back to the callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerLauncherTest {

    /**
     * Public, static and empty so that Robolectric can build it. It only inherits startPage and
     * startPageWithBundle.
     */
    public static class HostActivity extends BaseFragmentActivity {
    }

    /**
     * JUnit creates a new test instance for each test, so this list starts empty every time. The
     * final assertions compare its toString output.
     */
    private final List<String> events = new ArrayList<String>();

    /**
     * Builds the result a gallery returns: one PhotoInfoModel with id "1" and the given path,
     * under "photo_info_list".
     */
    private static Intent photos(String path) {
        ArrayList<PhotoInfoModel> list = new ArrayList<PhotoInfoModel>();
        list.add(new PhotoInfoModel("1", path));
        Intent data = new Intent();
        data.putParcelableArrayListExtra("photo_info_list", list);
        return data;
    }

    /** Picks closer than 500 ms apart are taken for a double tap and dropped. */
    private static void pause() throws InterruptedException {
        // 600 ms leaves a 100 ms margin over the 500 ms window.
        Thread.sleep(600);
    }

    /**
     * Idles first so that a start posted to the main looper has already happened.
     * getNextStartedActivityForResult removes the intent it returns, so repeated calls give
     * successive starts. If nothing was started it returns null, and started.intent then throws
     * NullPointerException.
     */
    private static ShadowActivity.IntentForResult next(Activity activity, Class<?> screen, int code) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(code, started.requestCode);
        return started;
    }

    @Test
    public void aPickedPhotoIsCroppedAndItsUriDelivered() throws Exception {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        pause();
        activity.startPage(new ImageUriCallback() {
            @Override
            public void onImageSelected(Uri uri) {
                events.add(uri.toString());
            }
        });
        ShadowActivity.IntentForResult gallery = next(activity, GalleryActivity.class, 10014);
        // startPage limits the gallery to one photo: max_count 1 and is_single_photo true.
        assertEquals(1, gallery.intent.getIntExtra("max_count", 0));
        assertTrue(gallery.intent.getBooleanExtra("is_single_photo", false));

        // One returned photo does not reach the callback yet. It makes the launcher open the crop
        // screen with request 105.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, photos("/sdcard/a.jpg"));
        ShadowActivity.IntentForResult crop = next(activity, CropImageActivity.class, 105);

        Intent cropped = new Intent();
        // The crop screen returns its Uri under "extra_image_uri", and the callback receives that
        // Uri unchanged.
        cropped.putExtra("extra_image_uri", Uri.parse("file:///sdcard/a_crop.jpg"));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        assertEquals("[file:///sdcard/a_crop.jpg]", events.toString());
    }

    @Test
    public void aSelectionIsDeliveredAndACancelReported() throws Exception {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        PhotoPageBundleRequest callback = new PhotoPageBundleRequest() {
            @Override
            public void onPhotosSelected(ArrayList<PhotoInfoModel> photoList) {
                events.add("selected " + photoList.get(0).originalPath);
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        };
        Bundle extras = new Bundle();
        extras.putBoolean("show_camera", true);
        pause();
        // clearFlags takes bit 0x10 out of the default flags. The assertions below expect the
        // gallery intent to carry show_video false and need_photo_effect true with those flags.
        activity.startPageWithBundle(callback, extras, 3, PhotoPickerLauncher.clearFlags(
                PhotoPickerLauncher.getDefaultFlags(), 0x10));
        ShadowActivity.IntentForResult gallery = next(activity, GalleryActivity.class, 10011);
        // max_count mirrors the int argument, 3 here.
        assertEquals(3, gallery.intent.getIntExtra("max_count", 0));
        assertEquals(false, gallery.intent.getBooleanExtra("show_video", true));
        assertEquals(true, gallery.intent.getBooleanExtra("need_photo_effect", false));
        // Entries of the extras bundle, such as show_camera, are copied into the gallery intent.
        assertEquals(true, gallery.intent.getBooleanExtra("show_camera", false));
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, photos("/sdcard/b.jpg"));

        pause();
        // The second pick reuses the same callback with null extras, count 1 and flags 0. A
        // RESULT_CANCELED with null data must then reach onCancel.
        activity.startPageWithBundle(callback, null, 1, 0);
        gallery = next(activity, GalleryActivity.class, 10011);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);

        // The order is the selection from the first pick, then the cancel from the second.
        assertEquals("[selected /sdcard/b.jpg, cancel]", events.toString());
    }
}

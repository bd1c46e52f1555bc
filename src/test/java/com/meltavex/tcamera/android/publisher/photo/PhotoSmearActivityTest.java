/*
 * Opens the smear screen on one photo, picks the mosaic pen and draws a stroke on the preview with
 * touch events sent straight to the view. It then saves. The save click repeats, each time after a
 * 20 ms sleep and a looper idle, until the activity is finishing or 60 seconds pass, so a click
 * that does not close the screen at once does not fail the test. The result must hold a
 * photo_info_list whose first editedPath is a non-empty file with the "smear_" prefix.
 */
package com.meltavex.tcamera.android.publisher.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The smear screen as the editor opens it (request 1004, the photo list and the index).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoSmearActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each event gets its own downTime, equal to its eventTime. It goes to the view's
     * dispatchTouchEvent and skips the activity.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void aStrokeThenSaveReturnsTheSmearedPhoto() throws Exception {
        Intent intent = PhotoEditActivityTest.onePhoto(folder);
        PhotoSmearActivity activity = Robolectric.buildActivity(PhotoSmearActivity.class, intent)
                .setup().get();
        // Idles once so that work posted during setup runs before the pen is chosen and the
        // preview's size is read.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.smear_mosaic_pen_view).performClick();
        View image = activity.findViewById(R.id.image_origin_preview);
        // The stroke runs from (10, 10) to the centre of the view. For example, a 480 by 320
        // preview gives (240, 160) for the MOVE and the UP.
        touch(image, MotionEvent.ACTION_DOWN, 10, 10);
        touch(image, MotionEvent.ACTION_MOVE, image.getWidth() / 2f, image.getHeight() / 2f);
        touch(image, MotionEvent.ACTION_UP, image.getWidth() / 2f, image.getHeight() / 2f);

        long end = System.currentTimeMillis() + 60000;
        // The condition is tested before each click, so the loop stops as soon as the screen is
        // finishing. If time runs out, the assertTrue below reports it.
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.dark_titlebar_right_image_btn).performClick();
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<PhotoInfoModel> result =
                shadowOf(activity).getResultIntent().getParcelableArrayListExtra("photo_info_list");
        String edited = result.get(0).editedPath;
        assertTrue(edited, new File(edited).getName().startsWith("smear_"));
        assertTrue(new File(edited).length() > 0);
    }
}

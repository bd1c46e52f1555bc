/*
 * Drives the beauty screen under Robolectric on the single photo that
 * PhotoEditActivityTest.onePhoto prepares, and checks what cancel and save do after the one-key
 * beauty. The oneKeyBeauty helper clicks the one-key button and then pumps the main looper until
 * the activity's processing flag clears, so both tests start from a preview whose bitmap already
 * differs from originalBitmap. The cancel test reaches the title bar's left button through real
 * touch events sent to the activity and expects the original bitmap back in the preview. The save
 * test clicks the right text button and then the right image button, and reads the photo list from
 * the result intent.
 */
package com.meltavex.tcamera.android.publisher.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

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
 * The beauty screen as the editor opens it (request 1006, the photo list and the index).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoBeautyActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The beauty screen on one photo, its one-key beauty applied to the preview. */
    private PhotoBeautyActivity oneKeyBeauty() throws Exception {
        Intent intent = PhotoEditActivityTest.onePhoto(folder);
        PhotoBeautyActivity activity = Robolectric.buildActivity(PhotoBeautyActivity.class, intent)
                .setup().get();

        activity.findViewById(R.id.photo_beauty_onekey_btn).performClick();
        // Sixty-second deadline. The loop sleeps 20 ms and idles the main looper so that callbacks
        // posted by the background processing can run. As a do-while, it idles at least once
        // before it reads the flag.
        long end = System.currentTimeMillis() + 60000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (activity.processing.get() && System.currentTimeMillis() < end);
        // Checking after the loop makes a timeout fail here, instead of letting the tests go on
        // with a half-processed preview.
        assertFalse(activity.processing.get());
        return activity;
    }

    /**
     * Reads the bitmap now in the preview ImageView. The cast assumes the drawable is a
     * BitmapDrawable and throws ClassCastException otherwise.
     */
    private static Bitmap shown(PhotoBeautyActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_origin_preview)).getDrawable()).getBitmap();
    }

    @Test
    public void aTapOnCancelLeavesThePhoto() throws Exception {
        PhotoBeautyActivity activity = oneKeyBeauty();
        // Precondition: the beauty pass replaced the preview bitmap. Without it, the assertSame at
        // the end would pass even if cancel did nothing.
        assertNotSame(activity.originalBitmap, shown(activity));

        View cancel = activity.findViewById(R.id.dark_titlebar_left_text_btn);
        // Centre of the cancel button in window coordinates. For example, a button at (0, 0) that
        // is 120 by 48 gives the point (60, 24).
        int[] at = new int[2];
        cancel.getLocationInWindow(at);
        float x = at[0] + cancel.getWidth() / 2f;
        float y = at[1] + cancel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The events go through the activity's dispatchTouchEvent rather than performClick, so the
        // whole touch path to the button is exercised.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP comes 50 ms after the DOWN at the same point, and both share downTime t, which
        // makes them one tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(activity.originalBitmap, shown(activity));
    }

    @Test
    public void oneKeyBeautyThenSaveReturnsTheNewPhoto() throws Exception {
        PhotoBeautyActivity activity = oneKeyBeauty();
        // The right text button is clicked before the right image button. The result is only
        // checked after both clicks.
        activity.findViewById(R.id.dark_titlebar_right_text_btn).performClick();
        activity.findViewById(R.id.dark_titlebar_right_image_btn).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<PhotoInfoModel> result =
                shadowOf(activity).getResultIntent().getParcelableArrayListExtra("photo_info_list");
        String edited = result.get(0).editedPath;
        // The path is passed as the assertion message so that a failure shows which file was
        // written.
        assertTrue(edited, new File(edited).getName().startsWith("beauty_"));
        assertTrue(new File(edited).length() > 0);
    }
}

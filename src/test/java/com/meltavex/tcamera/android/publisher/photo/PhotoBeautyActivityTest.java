package com.meltavex.tcamera.android.publisher.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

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

    @Test
    public void oneKeyBeautyThenSaveReturnsTheNewPhoto() throws Exception {
        Intent intent = PhotoEditActivityTest.onePhoto(folder);
        PhotoBeautyActivity activity = Robolectric.buildActivity(PhotoBeautyActivity.class, intent)
                .setup().get();

        activity.findViewById(R.id.photo_beauty_onekey_btn).performClick();
        long end = System.currentTimeMillis() + 60000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (activity.processing.get() && System.currentTimeMillis() < end);
        assertFalse(activity.processing.get());
        activity.findViewById(R.id.dark_titlebar_right_text_btn).performClick();
        activity.findViewById(R.id.dark_titlebar_right_image_btn).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<PhotoInfoModel> result =
                shadowOf(activity).getResultIntent().getParcelableArrayListExtra("photo_info_list");
        String edited = result.get(0).editedPath;
        assertTrue(edited, new File(edited).getName().startsWith("beauty_"));
        assertTrue(new File(edited).length() > 0);
    }
}

/*
 * Drives the tools screen on one photo for two cases. Rotation writes a new "tools_" file.
 * Brightness alone changes only model fields and leaves editedPath null. waitForParams polls the
 * params component's isProcessing between looper idles. It runs after start and after each
 * adjustment, so confirm is never clicked while an adjustment runs. result checks that the screen
 * finished with RESULT_OK and returns the first photo of the result list.
 */
package com.meltavex.tcamera.android.publisher.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;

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
 * The tools screen as the editor opens it (request 1005, the photo list and the index).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoToolsActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PhotoToolsActivity start() throws Exception {
        Intent intent = PhotoEditActivityTest.onePhoto(folder);
        PhotoToolsActivity activity = Robolectric.buildActivity(PhotoToolsActivity.class, intent)
                .setup().get();
        waitForParams(activity);
        return activity;
    }

    /**
     * Package-visible and static, so other tests in the package can call it. As a do-while it
     * idles at least once before isProcessing is read, which lets work posted by the preceding
     * click start. The deadline is 60 seconds.
     */
    static void waitForParams(PhotoToolsActivity activity) throws InterruptedException {
        PhotoToolsParamsComponent params =
                (PhotoToolsParamsComponent) activity.findViewById(R.id.photo_tools_params_layout);
        long end = System.currentTimeMillis() + 60000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (params.isProcessing() && System.currentTimeMillis() < end);
        assertFalse("adjustment still running", params.isProcessing());
    }

    private static PhotoInfoModel result(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<PhotoInfoModel> list =
                shadowOf(activity).getResultIntent().getParcelableArrayListExtra("photo_info_list");
        return list.get(0);
    }

    @Test
    public void rotateThenConfirmReturnsTheRotatedPhoto() throws Exception {
        PhotoToolsActivity activity = start();
        // The rotate tab is selected before rotate_clockwise is clicked.
        activity.findViewById(R.id.photo_tools_tab_rotate).performClick();
        activity.findViewById(R.id.rotate_clockwise).performClick();
        // Waits again so the rotation is done before confirm is clicked.
        waitForParams(activity);
        activity.findViewById(R.id.dark_titlebar_right_image_btn).performClick();

        PhotoInfoModel photo = result(activity);
        assertTrue(photo.editedPath, new File(photo.editedPath).getName().startsWith("tools_"));
        assertTrue(new File(photo.editedPath).length() > 0);
    }

    @Test
    public void brightnessAloneLandsInTheModelWithoutANewFile() throws Exception {
        PhotoToolsActivity activity = start();
        activity.findViewById(R.id.photo_tools_tab_brightness).performClick();
        PhotoToolsParamsComponent params =
                (PhotoToolsParamsComponent) activity.findViewById(R.id.photo_tools_params_layout);
        SeekBar seekBar = (SeekBar) params.findViewById(R.id.photo_tools_params_seekbar);
        // SeekBar.setProgress does not call onStopTrackingTouch, so the test calls it by hand.
        // This has the component act as if a drag had just ended at 80.
        seekBar.setProgress(80);
        params.onStopTrackingTouch(seekBar);
        waitForParams(activity);
        activity.findViewById(R.id.dark_titlebar_right_image_btn).performClick();

        PhotoInfoModel photo = result(activity);
        // Brightness takes the seek bar value, 80. Contrast keeps 50, and no edited file is
        // written.
        assertEquals(80, photo.brightness);
        assertEquals(50, photo.contrast);
        assertNull(photo.editedPath);
    }
}

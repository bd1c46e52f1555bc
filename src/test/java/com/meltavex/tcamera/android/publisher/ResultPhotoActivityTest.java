/*
 * Opens ResultPhotoActivity the way the editor does and checks its buttons. Back finishes it
 * cancelled with the photo list and index, and a signed-in user's photo reaches the server. Each
 * share button starts ThirdShareActivity with its share type and the photo path, and home with an
 * empty media store opens HomepageActivity. Every test launches the screen through start(), which
 * calls ResultPhotoActivity.start from a bare host activity and replays the intent that call asked
 * to start.
 */
package com.meltavex.tcamera.android.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.StubLogin;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.publisher.camera.CameraActivityTest;
import com.meltavex.tcamera.android.thirdPart.share.ThirdShareActivity;
import com.meltavex.tcamera.android.ui.desktop.HomepageActivity;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.ApiClientTest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The result screen as the editor opens it (ResultPhotoActivity.start, request 1007).
 */
@RunWith(RobolectricTestRunner.class)
public class ResultPhotoActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a 300x200 all-black JPEG into the temporary folder so the screen gets a real
     * decodable file. It lists that file as one PhotoInfoModel with id "1" and starts with index 0
     * and request code 1007. The captured intent then sets up the real activity, so its extras are
     * exactly those ResultPhotoActivity.start puts in.
     */
    private ResultPhotoActivity start() throws Exception {
        File file = folder.newFile("a.jpg");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ArrayList<PhotoInfoModel> list = new ArrayList<PhotoInfoModel>();
        list.add(new PhotoInfoModel("1", file.getAbsolutePath()));
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        ResultPhotoActivity.start(editor, list, 0, null, 1007);
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ResultPhotoActivity.class, intent).setup().get();
    }

    @Test
    public void backReturnsTheListAndIndexCancelled() throws Exception {
        ResultPhotoActivity activity = start();
        activity.findViewById(R.id.dark_titlebar_left_back).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // A default of -1 means a missing index extra fails instead of passing as 0.
        assertEquals(0, result.getIntExtra("index", -1));
        ArrayList<PhotoInfoModel> list = result.getParcelableArrayListExtra("photo_info_list");
        assertEquals(1, list.size());
    }

    @Test
    public void aSignedInUsersPhotoIsUploaded() throws Exception {
        // The stub login is made here rather than as a rule, so only this test signs in; the
        // finally block stops it even when the assertion fails.
        StubLogin stub = new StubLogin();
        try {
            stub.login("qq-photo");
            start();
            long photos = 0;
            long end = System.currentTimeMillis() + 60000;
            // Polls every 200 ms for up to 60 seconds, idling the main looper so the upload posted
            // there can proceed. Each round asks the server for the first 20 photos until the
            // count is no longer 0.
            while (photos == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idle();
                ApiClientTest.Result listed = new ApiClientTest.Result();
                ApiClient.getPhotosAndShortVideo(listed, 0, 0, 20);
                photos = listed.await().getLong("photoWholeSize");
            }
            assertEquals(1, photos);
        } finally {
            stub.stop();
        }
    }

    @Test
    public void shareButtonsOpenTheShareScreenForTheirTargets() throws Exception {
        ResultPhotoActivity activity = start();
        int[] buttons = {R.id.gallery_weixin_share, R.id.gallery_wxpyq_share, R.id.gallery_QQZone_share};
        // Share types paired with the buttons above by position: 3, 4 and 2.
        int[] types = {3, 4, 2};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent share = shadowOf(activity).getNextStartedActivity();
            assertEquals(ThirdShareActivity.class.getName(), share.getComponent().getClassName());
            Bundle bundle = share.getBundleExtra("bundle");
            assertEquals(types[i], bundle.getInt("share_type"));
            // The thumbnail path handed to the share screen must be the original path of the first
            // photo in the intent that launched the screen.
            assertEquals(activity.getIntent().<PhotoInfoModel>getParcelableArrayListExtra("photo_info_list")
                    .get(0).originalPath, bundle.getString("thumb_url"));
        }
    }

    @Test
    public void homeWithAnEmptyGalleryOpensTheHomepage() throws Exception {
        // Registers the media store provider of CameraActivityTest, whose queries return no rows,
        // so the gallery is empty when home is tapped.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new CameraActivityTest.LegacyMediaStore());
        ResultPhotoActivity activity = start();
        activity.findViewById(R.id.dark_titlebar_right_image_btn).performClick();

        assertEquals(HomepageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

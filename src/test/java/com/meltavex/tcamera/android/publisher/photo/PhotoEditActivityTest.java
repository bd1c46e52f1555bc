/*
 * Drives PhotoEditActivity under Robolectric with one generated 320x240 JPEG in the
 * photo_info_list extra. Background work is awaited by sleeping and idling the main looper until
 * the image editor stops processing and the activity stops loading, or a minute passes. Tests
 * check what the editor starts for a result: the result screen with code 1007, the sub-editors
 * with 1004 to 1006, and the stamp library with from_code 2. Results are fed back with
 * receiveResult, then the activity's bitmaps, current path or stamp matrices are checked, with
 * stamp transforms read through StampUtils.fillEditedInfo on the photo layout.
 */
package com.meltavex.tcamera.android.publisher.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.publisher.ResultPhotoActivity;
import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;
import com.meltavex.tcamera.android.publisher.photo.stamp.StampLibActivity;
import com.meltavex.tcamera.android.publisher.photo.stamp.StampUtils;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The photo editor as the camera and the gallery open it: back, next, the sub-editor tabs and a
 * sub-editor's result coming back.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditActivityTest {

    /**
     * A fresh folder for each test holds the written JPEGs and PNGs and is deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static String writeJpeg(File file, int w, int h) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Red rises with x and green with y, each scaled into 0..255 by integer division,
                // and blue is fixed at 0x40; for example x = 160 of w = 320 gives red 160 × 255 /
                // 320 = 127.
                image.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8 | 0x40);
            }
        }
        // ImageIO.write returns false when no writer exists for the format, so this catches a
        // missing JPEG writer.
        assertTrue(ImageIO.write(image, "jpg", file));
        return file.getAbsolutePath();
    }

    static PhotoInfoModel photo(String path, int w, int h) {
        // The first constructor argument is left empty, and width and height are set to the
        // image's real size.
        PhotoInfoModel model = new PhotoInfoModel("", path);
        model.width = w;
        model.height = h;
        return model;
    }

    /** The extras the editor hands its sub-editors: a list of one 320x240 photo and index 0. */
    static Intent onePhoto(TemporaryFolder folder) throws Exception {
        ArrayList<PhotoInfoModel> list = new ArrayList<PhotoInfoModel>();
        list.add(photo(writeJpeg(folder.newFile("a.jpg"), 320, 240), 320, 240));
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("photo_info_list", list);
        intent.putExtra("index", 0);
        return intent;
    }

    private PhotoEditActivity start() throws Exception {
        Intent intent = onePhoto(folder);
        ActivityController<PhotoEditActivity> controller =
                Robolectric.buildActivity(PhotoEditActivity.class, intent).setup();
        // Idling after setup lets work queued during creation run before the test acts.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void awaitPreview(PhotoEditActivity activity) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        // Both flags are checked: the editor's filter run and the activity's own loading.
        while ((activity.imageEditor.isProcessing() || activity.isLoading) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Next is ignored while the preview is being filtered, as it is right after opening. */
    private static void clickNext(PhotoEditActivity activity) throws Exception {
        awaitPreview(activity);
        activity.findViewById(R.id.dark_titlebar_right_text_btn).performClick();
    }

    private static PhotoInfoModel awaitResultScreen(PhotoEditActivity activity) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        ShadowActivity.IntentForResult started;
        // Sleeps and idles before each look so results started from background work get posted,
        // and gives up after a minute, leaving assertNotNull to fail.
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started == null && System.currentTimeMillis() < end);
        assertNotNull(started);
        assertEquals(ResultPhotoActivity.class.getName(), started.intent.getComponent().getClassName());
        // 1007 is the request code the editor uses for the result screen.
        assertEquals(1007, started.requestCode);
        ArrayList<PhotoInfoModel> list = started.intent.getParcelableArrayListExtra("photo_info_list");
        return list.get(0);
    }

    @Test
    public void backWithoutEditsReturnsTheListCancelled() throws Exception {
        PhotoEditActivity activity = start();
        // Back with no edits still finishes with RESULT_CANCELED and hands back the one-photo
        // list.
        activity.findViewById(R.id.dark_titlebar_left_back).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        ArrayList<PhotoInfoModel> list =
                shadow.getResultIntent().getParcelableArrayListExtra("photo_info_list");
        assertEquals(1, list.size());
    }

    @Test
    public void backWhileWaitingForTheCameraPhotoCancels() throws Exception {
        Intent intent = new Intent();
        // An empty list leaves the editor with no photo, as while the camera photo has not
        // arrived.
        intent.putParcelableArrayListExtra("photo_info_list", new ArrayList<PhotoInfoModel>());
        PhotoEditActivity activity = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
        activity.findViewById(R.id.dark_titlebar_left_back).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void nextWithoutEditsOpensTheResultScreen() throws Exception {
        PhotoEditActivity activity = start();
        String source = activity.currentPhotoPath;
        clickNext(activity);

        // Without edits, the result screen gets the photo at its unchanged original path.
        assertEquals(source, awaitResultScreen(activity).originalPath);
    }

    /** Picks a 60x60 stamp "77" in the library and places it on the photo. */
    private void addLibraryStamp(PhotoEditActivity activity) throws Exception {
        activity.findViewById(R.id.photo_edit_stamp_tab).performClick();
        activity.findViewById(R.id.stamp_lib_rl).performClick();
        ShadowActivity.IntentForResult library = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StampLibActivity.class.getName(), library.intent.getComponent().getClassName());
        // from_code 2 is what the editor passes when it opens the library.
        assertEquals(2, library.intent.getIntExtra("from_code", 0));

        File png = folder.newFile("blue.png");
        // A blank 60x60 ARGB PNG serves as the stamp's local image.
        ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_ARGB), "png", png);
        Stamp stamp = new Stamp();
        stamp.stampId = "77";
        stamp.stampName = "blue";
        stamp.localPath = png.getAbsolutePath();
        stamp.status = 3;
        Intent data = new Intent();
        data.putExtra("stamp", stamp);
        // Delivers the stamp as the library's result, and idling then lets the editor place the
        // stamp view.
        shadowOf(activity).receiveResult(library.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aStampFromTheLibraryIsRenderedWithThePhoto() throws Exception {
        PhotoEditActivity activity = start();
        String source = activity.currentPhotoPath;
        addLibraryStamp(activity);
        clickNext(activity);

        PhotoInfoModel photo = awaitResultScreen(activity);
        assertEquals(1, photo.stamps.size());
        assertEquals("77", ((Stamp) photo.stamps.get(0)).stampId);
        // With a stamp, the photo is rendered into a new file, so originalPath changes while the
        // width stays 320.
        assertNotEquals(source, photo.originalPath);
        assertEquals(320, BitmapFactory.decodeFile(photo.originalPath).getWidth());
    }

    @Test
    public void turningTheDarkCornerOnWithTheSameFilterRendersThePreviewAgain() throws Exception {
        PhotoEditActivity activity = start();
        awaitPreview(activity);
        // After the first preview with the default filter, the result bitmap is the source bitmap
        // itself.
        assertSame(activity.sourceBitmap, activity.imageEditor.resultBitmap);

        // Processing again with the same filter and progress but with the dark corner on must
        // produce a separate bitmap.
        activity.imageEditor.processPhoto(activity.filterType, activity.progress, null, true, false);
        awaitPreview(activity);

        assertNotSame(activity.sourceBitmap, activity.imageEditor.resultBitmap);
    }

    /** The first stamp view's transform, from its local size to the photo layout. */
    private static float[] stampMatrix(PhotoEditActivity activity) {
        EditedPhotoInfo info = new EditedPhotoInfo();
        info.stamps = new Stamp[1];
        info.stampMatrices = new Matrix[1];
        // Arrays of length one receive the transform of the single placed stamp, at scale 1.0.
        StampUtils.fillEditedInfo(activity.photoLayout, info, 1.0f);
        float[] values = new float[9];
        info.stampMatrices[0].getValues(values);
        return values;
    }

    private static void touch(PhotoEditActivity activity, int action, float... xy) {
        // xy holds x,y pairs, one pair per pointer, so half its length is the pointer count, and
        // pointer ids run from 0.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i * 2];
            coords[i].y = xy[i * 2 + 1];
        }
        // The last child of the photo layout is taken as the newest stamp view.
        View stampView = activity.photoLayout.getChildAt(activity.photoLayout.getChildCount() - 1);
        // Down and event times are 0, meta and button state 0, x and y precision 1, and device id,
        // edge flags, source and flags 0.
        stampView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, properties.length, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void aStampTurnedWithTwoFingersStaysTurnedWhenThePhotoIsShownAgain() throws Exception {
        PhotoEditActivity activity = start();
        addLibraryStamp(activity);
        Matrix placed = new Matrix();
        placed.setValues(stampMatrix(activity));
        // (30, 30) is the centre of the 60x60 stamp in its own coordinates, and mapping it through
        // the placed matrix gives the touch point in the layout.
        float[] centre = {30, 30};
        placed.mapPoints(centre);
        float x = centre[0];
        float y = centre[1];
        // Pointer index 1 shifted into the action's index bits marks the second finger's down and
        // up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        // The second finger starts 50 px right of the first and then moves to 50 px below it, so
        // the line between them turns 90 degrees.
        touch(activity, MotionEvent.ACTION_POINTER_DOWN | second, x, y, x + 50, y);
        touch(activity, MotionEvent.ACTION_MOVE, x, y, x, y + 50);
        touch(activity, MotionEvent.ACTION_POINTER_UP | second, x, y, x, y + 50);
        touch(activity, MotionEvent.ACTION_UP, x, y);
        float[] turned = stampMatrix(activity);
        // A quarter turn makes the cosine term 0, so MSCALE_X is 0 within 1e-4.
        assertEquals(0f, turned[Matrix.MSCALE_X], 1e-4f);

        // Opening the tools sub-editor and returning its list unchanged reloads the photo, which
        // must keep the turned matrix.
        activity.findViewById(R.id.photo_edit_tool_tab).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent data = new Intent();
        data.putParcelableArrayListExtra("photo_info_list",
                request.<PhotoInfoModel>getParcelableArrayListExtra("photo_info_list"));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(turned, stampMatrix(activity), 1e-3f);
    }

    @Test
    public void tabsOpenTheSubEditorsWithTheirOwnRequestCodes() throws Exception {
        PhotoEditActivity activity = start();
        int[] tabs = {R.id.photo_edit_smear_tab, R.id.photo_edit_tool_tab, R.id.photo_edit_beauty_tab};
        Class<?>[] screens = {PhotoSmearActivity.class, PhotoToolsActivity.class, PhotoBeautyActivity.class};
        // Each tab's request code, checked in the same order as tabs and screens, with index 0
        // passed along for the single photo.
        int[] codes = {1004, 1005, 1006};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertNotNull(screens[i].getSimpleName(), started);
            assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
            assertEquals(codes[i], started.requestCode);
            assertEquals(0, started.intent.getIntExtra("index", -1));
        }
    }

    @Test
    public void aSubEditorsResultIsLoadedIntoTheEditor() throws Exception {
        PhotoEditActivity activity = start();
        activity.findViewById(R.id.photo_edit_tool_tab).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<PhotoInfoModel> list = request.getParcelableArrayListExtra("photo_info_list");
        // The returned editedPath points at a 240x320 image, the other orientation from the
        // 320x240 source, so the sizes checked below can only come from that file.
        list.get(0).editedPath = writeJpeg(folder.newFile("tools.jpg"), 240, 320);
        Intent data = new Intent();
        data.putParcelableArrayListExtra("photo_info_list", list);

        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.sourceBitmap);
        assertEquals(240, activity.sourceBitmap.getWidth());
        assertEquals(320, activity.sourceBitmap.getHeight());
    }
}

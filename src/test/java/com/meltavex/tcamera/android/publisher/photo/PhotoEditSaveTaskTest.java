/*
 * Tests the background save of an edited photo, both through PhotoEditProcessor.submit and by
 * running a PhotoEditSaveTask directly, plus one check of PhotoFilterProcessor's colour
 * adjustment. Each save test builds an EditedPhotoInfo over a JPEG written into a temporary folder
 * and passes a Listener that records callbacks as strings. The test then polls the main looper
 * until exactly one callback has arrived. Failure cases either point the output at a directory
 * that does not exist or interrupt the saving thread before the task runs.
 */
package com.meltavex.tcamera.android.publisher.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.meltavex.filter.gpuimage.FilterMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The editor's background save: PhotoEditProcessor.submit runs a PhotoEditSaveTask and reports
 * on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditSaveTaskTest {

    /**
     * TemporaryFolder gives each test a fresh directory that is removed afterwards, so edited
     * files from one test never show up in another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Records each callback as one string, so a single assertEquals checks both the kind of
     * outcome and its arguments.
     */
    static class Listener implements PhotoSaveListener {
        final List<String> events = new ArrayList<String>();

        @Override
        public void onSaveSucceeded(String originPath, String filePath, int photoIndex) {
            events.add("ok " + originPath + " " + filePath + " " + photoIndex);
        }

        @Override
        public void onSaveFailed() {
            events.add("failed");
        }

        /**
         * Polls every 20 ms for up to 60 seconds, then requires exactly one event; a missing
         * callback, or both a success and a failure, fails with the event list as the message.
         */
        String await() throws InterruptedException {
            long end = System.currentTimeMillis() + 60000;
            while (events.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                // Callbacks posted to the paused Robolectric main looper only run when it is
                // idled; without this the loop would wait out the full minute.
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(events.toString(), 1, events.size());
            return events.get(0);
        }
    }

    /**
     * The edited path includes the filter type, so the two rounds of the first test write
     * different files, e.g. filterType 1 gives edited_1.jpg; index 2 is what a success event must
     * echo back.
     */
    private EditedPhotoInfo info(String source, int filterType) throws Exception {
        EditedPhotoInfo info = new EditedPhotoInfo();
        info.originalPath = source;
        info.editedPath = new File(folder.getRoot(), "edited_" + filterType + ".jpg").getAbsolutePath();
        info.index = 2;
        info.version = 320;
        info.filterType = filterType;
        info.opacity = 80;
        return info;
    }

    @Test
    public void savesTheFilteredPhotoAndReportsItsIndex() throws Exception {
        String source = PhotoEditActivityTest.writeJpeg(folder.newFile("a.jpg"), 320, 240);
        // Both filter types must yield a 320x240 file, so the save keeps the source dimensions
        // whichever filter is chosen.
        for (int filterType : new int[]{0, 1}) {
            EditedPhotoInfo info = info(source, filterType);
            Listener listener = new Listener();
            PhotoEditProcessor.submit(info, listener, false, false);

            // The success event carries the original path, the output path and the index exactly
            // as set on info.
            assertEquals("ok " + source + " " + info.editedPath + " 2", listener.await());
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the image header, so the size is checked without
            // decoding the pixels.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(info.editedPath, bounds);
            assertEquals(320, bounds.outWidth);
            assertEquals(240, bounds.outHeight);
        }
    }

    @Test
    public void reportsFailureWhenTheEditedPhotoCannotBeWritten() throws Exception {
        EditedPhotoInfo info = info(PhotoEditActivityTest.writeJpeg(folder.newFile("a.jpg"), 320, 240), 0);
        // The "missing" subdirectory is never created, so writing the edited file fails and only
        // onSaveFailed may be reported.
        info.editedPath = new File(folder.getRoot(), "missing/edited.jpg").getAbsolutePath();
        Listener listener = new Listener();
        PhotoEditProcessor.submit(info, listener, false, false);

        assertEquals("failed", listener.await());
    }

    /** A newer save for the same path cancels a running one, which interrupts its thread. */
    @Test
    public void aCancelledSaveLeavesTheFileToTheNewerOne() throws Exception {
        final EditedPhotoInfo info = info(PhotoEditActivityTest.writeJpeg(folder.newFile("a.jpg"), 320, 240), 1);
        final Listener listener = new Listener();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Setting the interrupt flag before run puts the task in the state a newer save
                // for the same path would cause; the test expects a failure report and no output
                // file.
                Thread.currentThread().interrupt();
                new PhotoEditSaveTask(info, listener, false, false).run();
            }
        });
        thread.start();
        // join makes sure run has returned; its failure callback still waits in the main looper
        // until await idles it.
        thread.join();

        assertEquals("failed", listener.await());
        assertFalse(new File(info.editedPath).exists());
    }

    @Test
    public void adjustingAnUnfilteredPhotoLeavesTheSourceUsable() throws Exception {
        Bitmap source = BitmapFactory.decodeFile(PhotoEditActivityTest.writeJpeg(folder.newFile("a.jpg"), 320, 240));
        PhotoFilterProcessor processor = new PhotoFilterProcessor(null);
        processor.setColorAdjust(80, 50, 50);

        // With colour adjustment set and FilterMode.NORMAL, the result must be a new bitmap and
        // the source must not be recycled, so callers can keep using the source.
        Bitmap adjusted = processor.filterBitmap(source, FilterMode.NORMAL, 1f, false, false);
        assertNotSame(source, adjusted);
        assertFalse(source.isRecycled());
    }
}

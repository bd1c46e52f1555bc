/*
 * Runs VideoProductManager and GifProductManager on a file whose bytes are plain text and checks
 * that each reports exactly one failure event. It also checks that VideoProductManager.start
 * returns false when external storage is not mounted. Before each test, setUp mounts storage and
 * sets the sticker filter to normal mode, no sticker and a fresh StickerState frame source. Both
 * managers are obtained through getInstance. Events records the callbacks as labels in a list that
 * its await method polls.
 */
package com.meltavex.tcamera.android.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.meltavex.filter.gpuimage.FilterMode;
import com.meltavex.filter.gpuimage.StickerFilter;
import com.meltavex.filter.gpuimage.StickerType;
import com.meltavex.filter.gpuimage.util.FaceInfo;
import com.meltavex.filter.gpuimage.util.StickerState;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The video and GIF composers of the video result screen: a recording that does not decode fails
 * both (ffmpeg stands in for the native decoder).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoProductManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The device's storage, and the filter state that the video result screen sets first. */
    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StickerFilter.setFilterMode(FilterMode.NORMAL);
        StickerFilter.setStickerType(StickerType.NO_STICKER);
        StickerFilter.setFrameSource(new StickerState(RuntimeEnvironment.getApplication(), false));
    }

    /**
     * Implements both callback interfaces so one object can listen to either manager, and each
     * callback appends its fixed label. The CopyOnWriteArrayList lets the managers' threads add
     * while the test thread reads.
     */
    static class Events implements ProductCallback, ActionCallback {
        final List<String> list = new CopyOnWriteArrayList<String>();

        public void onStartFailed() { list.add("startFailed"); }
        public void onCancelled() { list.add("done"); }
        public void onFinished() { list.add("stopped"); }
        public void onStart2() { list.add("gifDone"); }
        public void onStop2() { list.add("gifFailed"); }
        public void onFinish() { list.add("gifStopped"); }

        /**
         * Sleeps in 20 ms steps for up to 60 seconds until any event arrives, then requires
         * exactly one and returns it. The count is checked at the moment the first event is seen,
         * and the whole list is printed in the failure message.
         */
        String await() throws InterruptedException {
            long end = System.currentTimeMillis() + 60000;
            while (list.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals(list.toString(), 1, list.size());
            return list.get(0);
        }
    }

    @Test
    public void aFileThatDoesNotDecodeFailsBothComposers() throws Exception {
        File bad = folder.newFile("output.mp4");
        FileOutputStream stream = new FileOutputStream(bad);
        stream.write("not a video".getBytes());
        stream.close();

        VideoProductManager video = VideoProductManager.getInstance(RuntimeEnvironment.getApplication());
        Events events = new Events();
        video.setListener(events);
        video.setFaceInfos(new ArrayList<FaceInfo>());
        // A true return only means the work was accepted; the outcome arrives later through the
        // listener.
        assertTrue(video.start(bad.getAbsolutePath(), new File(folder.getRoot(), "output.wav").getAbsolutePath(),
                new File(folder.getRoot(), "share.mp4").getAbsolutePath(),
                new File(folder.getRoot(), "share.png").getAbsolutePath(), 1000, 10000));
        assertEquals("startFailed", events.await());

        Events gifEvents = new Events();
        GifProductManager.getInstance().setListener(gifEvents);
        assertTrue(GifProductManager.getInstance().start(bad.getAbsolutePath(),
                new File(folder.getRoot(), "share.gif").getAbsolutePath(), 0));
        // "gifFailed" is the label Events records from onStop2.
        assertEquals("gifFailed", gifEvents.await());
    }

    @Test
    public void withoutMountedStorageNothingStarts() throws Exception {
        File clip = folder.newFile("output.mp4");
        // Overrides the mounted state set in setUp; the clip file exists but is empty.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(VideoProductManager.getInstance(RuntimeEnvironment.getApplication()).start(clip.getAbsolutePath(),
                new File(folder.getRoot(), "output.wav").getAbsolutePath(), new File(folder.getRoot(), "share.mp4").getAbsolutePath(),
                new File(folder.getRoot(), "share.png").getAbsolutePath(), 1000, 10000));
    }
}

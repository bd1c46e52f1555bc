/*
 * Starts PhotoVideoResultActivity with the extras the camera passes and real media: a generated
 * MP4 and a silent WAV written under a TCamera directory on mounted external storage. The share
 * test polls the main looper until the loading layout hides, checks for one shortVideo_*.mp4 in
 * the save directory, then picks GIF and polls for the success toast and the .gif beside the
 * video. The cancel test destroys the activity and waits on VideoProductManager's private
 * isRunning flag, read by reflection.
 */
package com.meltavex.tcamera.android.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.meltavex.ketcamera.android.R;
import com.meltavex.filter.gpuimage.util.FaceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The video result screen as the camera opens it after recording: it composes the shareable video
 * while the clip plays, then the GIF when that format is picked; cancel leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoVideoResultActivityTest {

    /** A one-second 64x48 clip at 10 frames a second, as the camera records it. */
    static File clip(File dir) throws Exception {
        File mp4 = new File(dir, "output.mp4");
        // The clip is generated by an ffmpeg process found on the path: lavfi's testsrc gives a
        // test pattern, -t 1 keeps one second, and yuv420p sets the pixel format.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=size=64x48:rate=10", "-t", "1", "-pix_fmt", "yuv420p", mp4.getAbsolutePath())
                .redirectErrorStream(true).start();
        // Reading the merged output to its end keeps the process from blocking on a full pipe
        // before waitFor.
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        return mp4;
    }

    /** One second of silence as the camera's recorder writes it: WAV, 44100 Hz stereo 16 bit. */
    static File voice(File dir) throws Exception {
        File wav = new File(dir, "output.wav");
        // The 44-byte RIFF header: the chunk size is 36 plus the data size, the byte rate 176400
        // is 44100 samples × 2 channels × 2 bytes, and the block align 4 is 2 channels × 2 bytes.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + 176400).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 2).putInt(44100).putInt(176400)
                .putShort((short) 4).putShort((short) 16).put("data".getBytes()).putInt(176400);
        FileOutputStream out = new FileOutputStream(wav);
        out.write(header.array());
        // 176400 zero bytes make exactly one second of 16-bit stereo silence at that rate.
        out.write(new byte[176400]);
        out.close();
        return wav;
    }

    private static Intent cameraIntent() throws Exception {
        // External storage must report mounted before the directory under it is created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "TCamera");
        dir.mkdirs();
        Intent intent = new Intent();
        intent.putExtra("mPhotoVideoPath", clip(dir).getAbsolutePath());
        intent.putExtra("mVoicePath", voice(dir).getAbsolutePath());
        // 1000 matches the length of the one-second clip.
        intent.putExtra("duration", 1000L);
        intent.putExtra("mType", "NORMAL");
        intent.putExtra("sticker", "NO_STICKER");
        intent.putExtra("flip", false);
        intent.putParcelableArrayListExtra("faceInfo", new ArrayList<FaceInfo>());
        return intent;
    }

    @Test
    public void shareWaitsForTheComposedVideoThenMakesTheGif() throws Exception {
        ActivityController<PhotoVideoResultActivity> controller =
                Robolectric.buildActivity(PhotoVideoResultActivity.class, cameraIntent()).setup();
        PhotoVideoResultActivity activity = controller.get();
        activity.findViewById(R.id.video_share).performClick();
        View loading = activity.findViewById(R.id.video_loading_layout);
        View formats = activity.findViewById(R.id.video_select_share_format);

        // Composition runs off the main thread, so the loop sleeps and drains the main looper
        // every 20 ms, for up to three minutes, until the loading layout leaves VISIBLE.
        long end = System.currentTimeMillis() + 180000;
        while (loading.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, formats.getVisibility());
        // The composed file is found by name in the app's save directory, and exactly one must
        // exist.
        File[] videos = new File(com.meltavex.tcamera.android.utils.AppUtils.getSaveDir())
                .listFiles((d, name) -> name.startsWith("shortVideo_") && name.endsWith(".mp4"));
        assertEquals(1, videos.length);
        assertTrue(videos[0].length() > 0);

        activity.findViewById(R.id.video_select_share_format_gif).performClick();
        // The GIF is expected at the video's path with .mp4 replaced by .gif.
        final File gif = new File(videos[0].getPath().replace(".mp4", ".gif"));
        end = System.currentTimeMillis() + 180000;
        // Polls the same way until the latest toast shows the GIF success text.
        while (!"合成GIF文件成功".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("合成GIF文件成功", ShadowToast.getTextOfLatestToast());
        assertTrue(gif.length() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gif_select_share_to).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void cancelLeavesCancelled() throws Exception {
        ActivityController<PhotoVideoResultActivity> controller =
                Robolectric.buildActivity(PhotoVideoResultActivity.class, cameraIntent()).setup();
        PhotoVideoResultActivity activity = controller.get();
        activity.findViewById(R.id.video_cancel_btn).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The finished screen is destroyed, which stops the app-wide composer; the next screen can
        // only start composing once the stopped run has ended.
        controller.pause().stop().destroy();
        // isRunning is private, so it is read by reflection on the shared VideoProductManager
        // instance.
        Field running = VideoProductManager.class.getDeclaredField("isRunning");
        running.setAccessible(true);
        long end = System.currentTimeMillis() + 60000;
        // Waits up to a minute for the stopped run to clear the flag.
        while (running.getBoolean(VideoProductManager.getInstance(activity)) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(running.getBoolean(VideoProductManager.getInstance(activity)));
    }
}

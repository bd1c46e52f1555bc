/*
 * Builds an animated GIF from a media file on a background thread. start checks the arguments,
 * stores them in fields and launches a worker thread that executes run. run calls initGif to open
 * a MediaEngine decoder and a native GIF encoder, pulls RGB frames in a bounded loop and adds
 * every other frame. It then releases both and reports through the ActionCallback listener.
 * isRunning rejects a second start until the worker ends, and stop only sets isStopped and
 * interrupts, so the worker still frees the native handle itself.
 */
package com.meltavex.tcamera.android.publisher;

import android.util.Log;

import com.meltavex.filter.gpuimage.GPUImageNativeLibrary;
import com.meltavex.videoaudio.sdk.MediaEngine;

import java.io.File;

public class GifProductManager implements Runnable {

    private String TAG = "GIFProductManager";

    private static volatile GifProductManager sInstance = null;

    private Thread thread = null;

    /**
     * Native GIF encoder handle returned by gifInit; 0 means none was created. It is valid only
     * between a successful initGif and releaseGif.
     */
    private long gifHandle = 0;

    private String sourcePath = null;
    private String outputPath = null;
    private int width = 0;
    private int height = 0;
    /**
     * Frame limit and duration reported by the decoder; both are positive once initGif succeeds,
     * so run can divide by duration.
     */
    private int frameLimit = 0;
    private int duration = 0;
    /**
     * Requested number of loop iterations; 0 asks run to derive it from frameLimit and duration.
     */
    private int frameCount = 0;

    private ActionCallback listener = null;
    /**
     * isRunning is set by start and cleared only by the worker when it ends; isStopped is set by
     * stop and polled by the worker loop.
     */
    private boolean isRunning = false;
    private boolean isStopped = true;

    private GifProductManager() {
    }

    /**
     * Lazily creates the single instance while holding a class lock, so concurrent first calls
     * share one object.
     */
    public static GifProductManager getInstance() {
        synchronized (GifProductManager.class) {
            if (sInstance == null) {
                synchronized (VideoProductManager.class) {
                    if (sInstance == null) {
                        sInstance = new GifProductManager();
                    }
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化Gif
     */
    private boolean initGif() {
        boolean result = false;

        // Element 0 of the returned array must be 0 and elements 1 to 4 must be positive; they are
        // stored as width, height, frame limit and duration. An empty array means the decoder did
        // not open.
        int[] params = MediaEngine.getInstance().startDecodeFilter(sourcePath, true);
        if (params.length == 0) {
            return result;
        }

        if (!((params[0] == 0) && (params[1] > 0 && params[2] > 0))) {
            return result;
        }

        if (params[3] <= 0 || params[4] <= 0) {
            return result;
        }

        width = params[1];
        height = params[2];
        frameLimit = params[3];
        duration = params[4];

        // Integer division throughout: duration 3000 and frameLimit 90 give 3000 / 90 = 33, then /
        // 10 = 3, then * 2 = 6.
        int delay = duration / frameLimit / 10 * 2;
        // Each side of the GIF is three eighths of the source: a 640 by 480 source gives 240 by
        // 180.
        gifHandle = GPUImageNativeLibrary.gifInit(outputPath, (width * 3 / 4) / 2,
                (height * 3 / 4) / 2, delay);
        // If the encoder fails, the decoder opened above is stopped before returning false.
        if (gifHandle == 0) {
            MediaEngine.getInstance().stopDecodeFilter();
            return result;
        }

        result = true;

        return result;
    }

    /**
     * 释放Gif资源
     */
    private void releaseGif() {
        // Runs only after initGif succeeded; it frees the native encoder and stops the decoder.
        GPUImageNativeLibrary.gifRelease(gifHandle);
        MediaEngine.getInstance().stopDecodeFilter();
    }

    /**
     * 设置结果回调监听
     */
    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }

    /**
     * 开始制作
     */
    public boolean start(String sourcePath, String outputPath, int frameCount) {
        boolean result = false;

        if (sourcePath == null || sourcePath.length() == 0) {
            Log.e(TAG, "input params invalid!");
            return result;
        }

        if (outputPath == null || outputPath.length() == 0) {
            Log.e(TAG, "input params invalid!");
            return result;
        }

        // frameCount 0 is accepted and means run derives the count itself; negative values are
        // rejected.
        if (frameCount < 0) {
            Log.e(TAG, "input params invalid!");
            return result;
        }

        File sourceFile = new File(sourcePath);
        if (!sourceFile.exists()) {
            Log.e(TAG, sourcePath + " not exists!");
            return result;
        }

        // Only one job at a time: the fields below are overwritten only when no worker is active.
        if (isRunning) {
            Log.e(TAG, "Pruduct gif is running!");
            return result;
        }

        this.sourcePath = sourcePath;
        this.outputPath = outputPath;
        this.frameCount = frameCount;

        // Both flags are set before the thread starts, so the worker loop sees isStopped as false
        // on entry.
        isRunning = true;
        isStopped = false;

        thread = new Thread(this);
        thread.start();

        result = true;
        return result;
    }

    /**
     * 停止制作
     */
    public boolean stop() {
        // Does not wait for the worker. The worker exits at its next loop check, releases
        // resources and calls onFinish if a listener is set.
        isStopped = true;
        try {
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public void run() {

        if (!initGif()) {
            // initGif faild
            isRunning = false;
            // When initGif fails, the listener gets onStop2 and no native resources are held.
            if (listener != null) {
                listener.onStop2();
            }
            return;
        } else {

            // Example: frameLimit 90 and duration 6000 give 3000 * 90 / 6000 = 45; the result is
            // then capped at frameLimit and at 70.
            if (frameCount == 0) {
                frameCount = 3000 * frameLimit / duration;
            }
            if (frameCount > frameLimit) {
                frameCount = frameLimit;
            }
            if (frameCount > 70) {
                frameCount = 70;
            }
            int i = 0;
            while (!isStopped) {
                try {
                    // i counts every iteration, including ones whose decode returned nothing, so
                    // the loop makes at most frameCount + 1 decode calls.
                    i++;
                    if (i > frameCount + 1) {
                        break;
                    }

                    // Breaks if the thread field points at another thread or this thread is
                    // interrupted; after stop has cleared the field, the isStopped check ends the
                    // loop instead.
                    if ((thread != null && !(Thread.currentThread().equals(thread) && !Thread
                            .currentThread().isInterrupted()))) {
                        break;
                    }

                    byte[] rgbData = MediaEngine.getInstance().decodeFilterRgb();
                    if (rgbData == null || rgbData.length == 0) {
                        continue;
                    }
                    // Only odd iterations are added: with frameCount 45, i runs from 1 to 46, and
                    // the frames from i = 1, 3, ..., 45 give 23 GIF frames.
                    if (i % 2 == 1) {
                        GPUImageNativeLibrary.gifAddImage(gifHandle, rgbData);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            releaseGif();

            // A stopped job reports onFinish; a job that reached its frame limit reports onStart2.
            if (listener != null && isStopped) {
                listener.onFinish();
                isRunning = false;
                return;
            }

            isRunning = false;
            if (listener != null) {
                if (!isStopped) {
                    listener.onStart2();
                } else {
                    listener.onFinish();
                }
            }
        }
    }
}

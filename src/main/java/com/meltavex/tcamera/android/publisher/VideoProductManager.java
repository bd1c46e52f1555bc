/*
 * Re-renders a recorded video with face sticker effects and merges it with an audio file on a
 * background thread. start checks the arguments and launches run. prepare configures the sticker
 * filter from StickerFilter's current static state and opens a MediaEngine decoder plus an encoder
 * that writes to a temporary MP4. run decodes each frame into a bitmap, applies the recorded
 * FaceInfo entry when its frame number comes up, renders, saves one frame as a PNG and encodes the
 * result. Afterwards ffmpeg merges the temporary video into outputPath, the temporary file is
 * deleted, and the listener hears onStartFailed, onCancelled or onFinished.
 */
package com.meltavex.tcamera.android.publisher;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.meltavex.filter.gpuimage.FilterFactory;
import com.meltavex.filter.gpuimage.FilterTuner;
import com.meltavex.filter.gpuimage.ImageFilterRenderer;
import com.meltavex.filter.gpuimage.Layer;
import com.meltavex.filter.gpuimage.StickerFilter;
import com.meltavex.filter.gpuimage.util.DyStickersParam;
import com.meltavex.filter.gpuimage.util.FaceInfo;
import com.meltavex.filter.gpuimage.util.StickerState;
import com.meltavex.videoaudio.sdk.MediaEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class VideoProductManager implements Runnable {

    private String TAG = "VideoProductManager";

    private static volatile VideoProductManager sInstance = null;

    private Thread thread = null;

    private String inputPath = null;
    private String audioPath = null;
    private String outputPath = null;
    private String bitmapPath = null;
    /**
     * Temporary encoder output under external storage; set in start and deleted after muxing or
     * after a stop.
     */
    private String tempPath = null;
    private int width = 0;
    private int height = 0;
    /**
     * Frame count reported by the decoder; it bounds the run loop.
     */
    private int frameCount = 0;
    private int fps = 0;
    private int bitrate = 0;
    private Layer filterHandle;
    private FilterTuner renderConfig;
    /**
     * Raw list of FaceInfo objects given through setFaceInfos. run indexes into it, so it must be
     * non-null before a job starts.
     */
    private ArrayList faceInfos;

    private ProductCallback listener = null;
    private boolean isRunning = false;
    private boolean isStopped = true;
    private StickerState dyStickerHelper;

    FilterFactory frameRenderer;
    private ImageFilterRenderer gpuFilter;

    /**
     * Initialises the shared MediaEngine with the context and builds the renderers once for the
     * single instance. The thread created here is replaced by start.
     */
    private VideoProductManager(Context context) {
        MediaEngine.getInstance().init(context);
        gpuFilter = new ImageFilterRenderer(context);
        frameRenderer = new FilterFactory(context);
        thread = new Thread(this);
        dyStickerHelper = new StickerState(context, true);
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static VideoProductManager getInstance(Context context) {
        synchronized (VideoProductManager.class) {
            if (sInstance == null) {
                sInstance = new VideoProductManager(context);
            }
        }
        return sInstance;
    }

    /**
     * 保存Bitmap
     */
    private void saveBitmap(Bitmap bitmap) {
        // Skips null or recycled bitmaps. Any existing file at bitmapPath is deleted before a
        // quality-100 PNG is written there.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        File bitmapFile = new File(this.bitmapPath);

        if (bitmapFile.exists()) {
            bitmapFile.delete();
        }

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(bitmapFile);

            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                outputStream.flush();
                outputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除文件
     */
    private void deleteFile(String fileFullPath) {
        // Null or empty paths are ignored, as are files that do not exist.
        if (fileFullPath == null || fileFullPath.length() == 0) {
            return;
        }
        File file = new File(fileFullPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 准备
     */
    private boolean prepare() {
        boolean result = false;

        // A fresh FilterTuner copies the tracking mode, mirroring and sticker type currently held
        // statically by StickerFilter, so the output uses the sticker settings active when the job
        // starts.
        renderConfig = new FilterTuner();
        renderConfig.setTrackingMode(StickerFilter.getFilterMode());
        renderConfig.setMirrored(StickerFilter.isMirrored());
        renderConfig.setStickerType(StickerFilter.getStickerType());
        renderConfig.setEnabled(true);

        DyStickersParam param = StickerFilter.getFrameSource().toParam();

        dyStickerHelper.load(param);
        // The secondary layer is enabled only when sticker parameters exist and report a
        // background.
        if (null == param) {
            renderConfig.setSecondaryEnabled(false);
        } else {
            renderConfig.setSecondaryEnabled(param.ifHasBackground);
        }
        renderConfig.setFrameData(dyStickerHelper);

        filterHandle = frameRenderer
                .createFilter(
                        renderConfig.getTrackingMode(),
                        null,
                        0,
                        false,
                        renderConfig.getMirrored(), false, false);
        gpuFilter.setFilter(filterHandle);

        // Element 0 must be 0, elements 1 and 2 give width and height, and element 3 gives the
        // frame count. Element 4 must be positive but is not stored here.
        int[] params = MediaEngine.getInstance().startDecodeFilter(inputPath, false);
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
        frameCount = params[3];

        // A negative result means the encoder did not start; the decoder opened above is then
        // stopped before returning false.
        if (MediaEngine.getInstance().startEncoding(tempPath, width, height, fps, bitrate,
                2000000, 0, 0, false) < 0) {
            MediaEngine.getInstance().stopDecodeFilter();
            return result;
        }

        result = true;

        return result;
    }

    /**
     * 释放资源
     */
    private void release() {
        // The encoder is stopped before the decoder, and the sticker helper is reset.
        MediaEngine.getInstance().stopEncoding();
        MediaEngine.getInstance().stopDecodeFilter();
        dyStickerHelper.reset();
    }

    /**
     * 设置结果回调监听
     */
    public void setListener(ProductCallback listener) {
        this.listener = listener;
    }

    /**
     * 设置脸部信息
     */
    public void setFaceInfos(ArrayList faceInfos) {
        this.faceInfos = faceInfos;
    }

    /**
     * 停止制作
     */
    public boolean stop() {
        // Does not wait. The worker sees isStopped at its next loop check, then releases
        // resources, deletes the temporary file and calls onFinished if a listener is set.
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

    /**
     * 开始制作
     */
    public boolean start(String inputPath, String audioPath, String outputPath, String bitmapPath,
            int fps, int bitrate) {
        boolean result = false;

        if (inputPath == null || inputPath.length() == 0) {
            Log.e(TAG, "input params invalid!");
            return result;
        }

        // audioPath must be non-empty but need not exist; run checks for the file and muxes the
        // video alone when it is missing.
        if (audioPath == null || audioPath.length() == 0) {
            Log.e(TAG, "input params invalid!");
            return result;
        }

        if (outputPath == null || outputPath.length() == 0) {
            Log.e(TAG, "input params invalid!");
            return result;
        }

        if (bitmapPath == null || bitmapPath.length() == 0) {
            Log.e(TAG, "input params invalid!");
            return result;
        }

        // fps and bitrate are passed to the encoder and must be positive.
        if (fps <= 0 || bitrate <= 0) {
            Log.e(TAG, "input params invalid!");
            return result;
        }

        File inputFile = new File(inputPath);
        if (!inputFile.exists()) {
            Log.e(TAG, inputPath + " not exists!");
            return result;
        }

        if (isRunning) {
            Log.e(TAG, "Pruduct video is running!");
            return result;
        }

        this.inputPath = inputPath;
        this.audioPath = audioPath;
        this.outputPath = outputPath;
        this.bitmapPath = bitmapPath;
        this.fps = fps;
        this.bitrate = bitrate;

        // If external storage is not mounted, the call fails after the fields were stored but
        // without marking the job as running.
        String storagePath = getStoragePath();
        if (storagePath == null) {
            Log.e(TAG, "external storage not mounted!");
            return result;
        }
        // Every job writes to the same temporary file; the isRunning check keeps this to one job
        // at a time.
        tempPath = storagePath + "/TCamera/" + "temp.mp4";

        isRunning = true;
        isStopped = false;

        thread = new Thread(this);
        thread.start();

        result = true;
        return result;
    }

    /**
     * 获取存储路径
     */
    public String getStoragePath() {
        // 判断外部存储是否可用
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        // Returns null unless the external storage state is MEDIA_MOUNTED.
        File pathFile = sdCardExist ? Environment.getExternalStorageDirectory() : null;
        return pathFile == null ? null : pathFile.toString();
    }

    @Override
    public void run() {

        if (!prepare()) {
            isRunning = false;
            if (listener != null) {
                listener.onStartFailed();
            }
            return;
        } else {
            // One pixel buffer of width * height is reused for every frame, so each rendered
            // bitmap must have the decoder's dimensions.
            int[] rgbData = new int[width * height];
            gpuFilter.prepare();
            int i = 0;
            int frameIndex = 0, position = 0;
            while (!isStopped) {
                try {
                    i++;
                    // i counts every iteration, including empty decodes, so the loop makes at most
                    // frameCount + 11 decode calls, for example 311 for a 300-frame source.
                    if (i > frameCount + 11) {
                        break;
                    }

                    // Breaks if the thread field points at another thread or this one is
                    // interrupted; after stop clears the field, isStopped ends the loop.
                    if ((thread != null && !(Thread.currentThread().equals(thread) && !Thread
                            .currentThread().isInterrupted()))) {
                        break;
                    }

                    int[] srcPixels = MediaEngine.getInstance().decodeFilterMp4();
                    if (srcPixels == null || srcPixels.length == 0) {
                        continue;
                    }

                    // 准备工作数据
                    Bitmap srcBitmap = Bitmap.createBitmap(srcPixels, width, height,
                            Bitmap.Config.ARGB_8888);
                    if (srcBitmap == null || srcBitmap.isRecycled()) {
                        continue;
                    }

                    // 脸部信息帧播放逻辑处理
                    FaceInfo faceTrackerRslt = null;
                    boolean isFirst = false;
                    // Frames with no recorded faces are rendered without sticker data, as in
                    // playback.
                    if (!faceInfos.isEmpty()) {
                        // Entries are consumed in order: frameIndex advances only when i - 1
                        // equals the current entry's video frame, and position wraps around the
                        // list. With entries for frames 0, 2 and 5, iterations 1, 3 and 6 apply
                        // them; position then returns to 0, whose frame 0 is not reached again.
                        position = frameIndex % faceInfos.size();
                        faceTrackerRslt = (FaceInfo) faceInfos.get(position);
                        // isFirst is true whenever the first entry is the current one, including
                        // after a wrap-around.
                        if (position == 0) {
                            isFirst = true;
                        }

                        if (i - 1 == faceTrackerRslt.getVideoFrame()) {
                            frameIndex++;
                            renderConfig.setFrameSize(width, height);
                            renderConfig.setLockState(faceTrackerRslt.getSequence());
                            renderConfig.process(filterHandle,
                                    faceTrackerRslt.getFaceRects(), faceTrackerRslt.getParams(),
                                    faceTrackerRslt.getLandmarks(),
                                    faceTrackerRslt.getStickerFrame(), isFirst);
                        }
                    }
                    Bitmap oldImage = gpuFilter.render(srcBitmap);

                    // The image rendered on the third iteration becomes the still at bitmapPath;
                    // if that iteration decoded nothing, no image is saved.
                    if (i == 3) {
                        saveBitmap(oldImage);
                    }

                    oldImage.getPixels(rgbData, 0, oldImage.getWidth(), 0, 0,
                            oldImage.getWidth(), oldImage.getHeight());
                    MediaEngine.getInstance().encodeMp4(rgbData);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Encoding is stopped here, before ffmpeg below reads the temporary file.
            release();
            gpuFilter.release();

            // A stopped job with a listener discards the temporary file and skips muxing; a
            // stopped job with no listener still muxes whatever was encoded.
            if (listener != null && isStopped) {
                deleteFile(tempPath);
                listener.onFinished();
                isRunning = false;
                return;
            }

            // -y overwrites outputPath and the video stream is copied without re-encoding. Without
            // an audio file only the video is written; otherwise the audio is encoded to AAC at 32
            // kbit/s with libfdk_aac.
            if (!new File(this.audioPath).exists()) {
                String[] cmdline = new String[] {
                        "ffmpeg", "-y", "-i", tempPath, "-c:v", "copy", this.outputPath
                };
                MediaEngine.getInstance().runCommand(cmdline);
            } else {
                String[] cmdline = new String[] {
                        "ffmpeg", "-y", "-i", tempPath, "-i", this.audioPath, "-c:v", "copy",
                        "-c:a", "libfdk_aac", "-b:a", "32k", this.outputPath
                };
                MediaEngine.getInstance().runCommand(cmdline);
            }
            deleteFile(tempPath);

            isRunning = false;
            if (listener != null) {
                if (!isStopped) {
                    listener.onCancelled();
                } else {
                    listener.onFinished();
                }
            }
        }
    }
}

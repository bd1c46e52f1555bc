/*
 * Wraps a native face detector. The constructor copies a config file and two model files from raw
 * resources into the app's private "model" directory, init creates the native handle from those
 * paths, processFrame runs detection on camera pixels and detectFaces runs it on one bitmap.
 * Detections are held for a few frames through holdCounter, which is static and so shared by every
 * instance. While recording is on, processFrame appends one FaceInfo per frame to faceInfoList and
 * clears the list when recording starts. init must run before any detection call.
 */
package com.meltavex.filter.gpuimage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.meltavex.filter.gpuimage.GPUImageNativeLibrary;
import com.meltavex.filter.gpuimage.R;
import com.meltavex.videoaudio.sdk.MediaEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class FaceDetector {

    // frames a detection is kept before the face data is cleared
    static int holdFrames = 3;

    /**
     * Counts down once per processFrame call and is reset to holdFrames on each detection; when it
     * reaches 0 the held face data is dropped.
     */
    static int holdCounter = 0;

    public int mode;
    public MediaEngine sdk;
    private long handle = 0;

    private long frameCount = 0;
    private float[] scores = new float[1];

    private float[] rawScores = new float[1];

    private int[] faceCountBuffer = new int[1];
    private int faceCount = 0;

    private int maxFaces = 3;

    /**
     * Copies of the last successful detection, sized for maxFaces at 4 ints per rectangle and 56
     * per landmark set (28 x,y points). processFrame sets them to null when the hold runs out.
     */
    int[] lastRects = new int[maxFaces * 4];
    int[] lastLandmarks = new int[maxFaces * 56];

    /**
     * Output buffers the native calls fill on every run; they are zeroed when no face is found.
     */
    int[] rects = new int[maxFaces * 4];
    int[] landmarks = new int[maxFaces * 56];

    int frameStep = 4;
    public boolean enabled = false;
    public int rotation = 0;

    private boolean initialized = false;

    private boolean recording = false;
    private boolean wasRecording = false;

    public int videoFrame = 0;

    public ArrayList<FaceInfo> faceInfoList = new ArrayList<FaceInfo>(100);

    // spare per-face buffers, not used by this class
    int[] f_mc_cl = new int[maxFaces * 4];
    int[] f_mc_func1 = new int[maxFaces * 4];
    int[] f_mc_levels = new int[maxFaces * 4];
    int[] f_mi_frame = new int[maxFaces * 4];
    int[] rectScratch = new int[maxFaces * 4];
    int[] rectStaging = new int[maxFaces * 4];
    int[] rectSnapshot = new int[maxFaces * 4];
    int[] rectBackup = new int[maxFaces * 4];
    int[] rectReserve = new int[maxFaces * 4];
    int[] pointScratch = new int[maxFaces * 6];
    int[] pointSnapshot = new int[maxFaces * 6];

    public Context context;

    String configPath;
    String faceDetectModelPath;
    String faceAlignModelPath;

    public FaceDetector(Context context) {
        this.context = context;
        this.configPath = extractResource(R.raw.config);
        this.faceDetectModelPath = extractResource(R.raw.model_facedetect);
        this.faceAlignModelPath = extractResource(R.raw.model_facealigment);
    }

    public long getFrameCount() {
        return this.frameCount;
    }

    public void setFrameCount(int i) {
        this.frameCount = i;
    }


    /**
     * Unlike processFrame, a miss here stores the returned count (0 or less) in faceCount but
     * keeps lastRects and lastLandmarks from the previous hit, and holdCounter is left unchanged.
     */
    public void detectFaces(Bitmap bitmap) {

        GPUImageNativeLibrary.faGetShape2(handle, bitmap, rects, landmarks,
                faceCountBuffer, rawScores);

        if (faceCountBuffer[0] <= 0) {
            faceCount = faceCountBuffer[0];
            Arrays.fill(rects, 0);
            Arrays.fill(landmarks, 0);

        } else {
            faceCount = faceCountBuffer[0];
            // Cloned so the next native call, which reuses rects and landmarks, cannot overwrite
            // the held result.
            lastRects = rects.clone();
            lastLandmarks = landmarks.clone();
            scores = rawScores.clone();
        }
    }


    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void processFrame(int[] buffer, int width, int height) {
        // With frameStep forced to 1 the modulo test passes on every frame, so only enabled
        // decides whether detection runs.
        frameStep = 1;
        holdCounter--;
        if (frameCount % frameStep == 0 && enabled) {


            GPUImageNativeLibrary.processMultiFaces3(handle, buffer, width,
                    height, mode, rects, landmarks, faceCountBuffer, rotation,
                    rawScores);

            Log.d("show","currentDetectedNum[0]: "+
                    faceCountBuffer[0]+" avg"+scores[0]);

            // A miss leaves faceCount and the last* arrays as they were, so the previous face
            // stays held until holdCounter runs out.
            if (faceCountBuffer[0] <= 0) {
                Arrays.fill(rects, 0);
                Arrays.fill(landmarks, 0);
            } else {
                faceCount = faceCountBuffer[0];
                lastRects = rects.clone();
                lastLandmarks = landmarks.clone();
                scores = rawScores.clone();

                holdCounter = holdFrames;
            }
        }


        frameCount++;
        // Example: a hit sets holdCounter to 3, and the next three frames without a hit take it to
        // 2, 1 and 0. The face data is cleared on the third of them.
        if (holdCounter <= 0) {
            faceCount = 0;
            lastRects = null;
            lastLandmarks = null;
            Arrays.fill(scores, 0);
        }

        // wasRecording holds the previous frame's state, so this fires only on the frame where
        // recording turns on.
        if (!wasRecording && recording) {
            Log.d("xzc", "clear");
            faceInfoList.clear();
        }


        if (recording) {
            Log.d("xzc", "add");
            // With faceCount 0 the arrays may be null, which FaceInfo accepts since it copies
            // nothing then; rotation is stored as its sequence.
            faceInfoList.add(new FaceInfo(videoFrame, (int) frameCount, faceCount, lastLandmarks,
                    lastRects, scores[0], rotation));
        }

        if (wasRecording && !recording) {
            Log.d("xzc", "write");
            Log.d("xzc", "" + (faceInfoList.size()));
            for (int i = 0; i < faceInfoList.size(); i++) {
                Log.e("xzc", i + "  " + faceInfoList.get(i));
            }

        }

        wasRecording = isRecording();
    }

    public int getHoldCounter() {
        return holdCounter;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Maps the resource id to a fixed file name and copies the data only if that file does not
     * exist yet, so later constructions reuse the extracted file. On a failed copy the partial
     * file is deleted so the next call tries again, and the path is returned in both cases.
     */
    public String extractResource(int resource) {
        InputStream raw = context.getResources().openRawResource(resource);
        File file = null;
        File configDir = context.getDir("model", Context.MODE_PRIVATE);
        if (resource == R.raw.haarcascade_frontalface_alt) {
            file = new File(configDir, "haarcascade_frontalface_alt.xml");
        } else if (resource == R.raw.config) {
            file = new File(configDir, "config.yml");

        } else if (resource == R.raw.model_3043n_20_8t_5s_28p_915d_float) {
            file = new File(configDir, "model_3043n_20_8t_5s_28p_915d_float");
        } else if (resource == R.raw.model_facealigment) {
            file = new File(configDir, "model_facealigment");
        } else if (resource == R.raw.model_facedetect) {
            file = new File(configDir, "facedetect");
        }

        if (file.exists())
            return file.getAbsolutePath();

        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int length;
            while ((length = raw.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, length);
            }
            raw.close();
            fileOutputStream.close();
        } catch (Exception ex) {
            file.delete();
            Log.d("liu", String.valueOf(ex.getMessage()));
        }
        return file.getAbsolutePath();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isRecording() {
        return recording;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public int[] getLastRects() {
        return lastRects;
    }

    public int[] getLastLandmarks() {
        return lastLandmarks;
    }


    /**
     * faRelease runs even before init, with a handle of 0; the MediaEngine resources are released
     * only after init has set sdk.
     */
    public void release() {
        GPUImageNativeLibrary.faRelease(handle);
        if (isInitialized()) {
            sdk.releaseResources();
        }
    }

    public void init() {
        handle = GPUImageNativeLibrary.faInit(configPath, faceDetectModelPath, faceAlignModelPath);
        this.sdk = MediaEngine.getInstance();
        initialized = true;
    }


    public float[] getScores() {
        return scores;
    }

    /**
     * The frame count, the index of the current sticker frame.
     */
    public long currentIndex() {
        return getFrameCount();
    }

    /**
     * Stops detection on the following frames; the held face data runs out as usual.
     */
    public void pause() {
        enabled = false;
    }

    public void resume() {
        enabled = true;
    }

    /**
     * The face rectangles of the last detection (4 ints per face), as detectFaces leaves them for
     * a still photo.
     */
    public int[] getFacePoints() {
        return getLastRects();
    }

    /**
     * The scores of the last detection.
     */
    public float[] getFaceRect() {
        return getScores();
    }

    /**
     * The landmarks of the last detection (56 ints per face).
     */
    public int[] getFaceLinePoints() {
        return getLastLandmarks();
    }

}

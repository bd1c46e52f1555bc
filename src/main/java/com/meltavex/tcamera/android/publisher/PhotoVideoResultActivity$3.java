package com.meltavex.tcamera.android.publisher;

import android.graphics.Bitmap;
import android.util.Log;

import com.meltavex.filter.gpuimage.StickerFilter;
import com.meltavex.filter.gpuimage.util.FaceInfo;
import com.meltavex.videoaudio.sdk.MediaEngine;

/**
 * Video loop. It decodes frames, applies the recorded sticker data, and paces each frame against
 * the wall clock from when the audio started.
 */
class PhotoVideoResultActivity$3
        implements Runnable {
    PhotoVideoResultActivity$3(PhotoVideoResultActivity photovideoresultactivity) {
        activity = photovideoresultactivity;
    }

    public void run() {
        try {
            activity.audioReady = false;
            int faceIndex = 0;
            boolean needReset = true;
            int syncFrame = 0;
            long syncTime = 0L;
            int frameIndex = 0;
            while (true) {
                // Exits once stopPlayback has replaced or cleared playbackThread.
                if (activity.stopped || !Thread.currentThread().equals(activity.playbackThread)) {
                    return;
                }
                if (activity.paused) {
                    try {
                        Thread.sleep(200L);
                        if (!activity.paused) {
                            // On resume the pace is reset from now, so time spent paused does not
                            // cause a burst of frames.
                            syncTime = System.currentTimeMillis();
                            syncFrame = frameIndex;
                        }
                    } catch (InterruptedException interruptedexception) {
                        return;
                    } catch (Exception exception) {
                        return;
                    }
                    continue;
                }
                if (needReset) {
                    // 从头开始解码，并等待音频开始播放
                    if (MediaEngine.getInstance().resetDecodeMp4() < 0) {
                        return;
                    }
                    // Waits until the audio thread has started the track; an interrupt ends the
                    // wait without audio.
                    while (!activity.audioReady) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException interruptedexception1) {
                            break;
                        }
                    }
                    syncTime = System.currentTimeMillis();
                    if (!activity.faceInfos.isEmpty()) {
                        faceIndex = 0;
                    }
                    // Cleared so the next loop waits for the audio thread to set it again.
                    activity.audioReady = false;
                    needReset = false;
                    syncFrame = 0;
                    frameIndex = 0;
                }
                int[] pixels = MediaEngine.getInstance().decodeMp4();
                frameIndex++;
                // After the last frame the next pass rewinds the decoder and waits for audio, so
                // the video loops along with the audio.
                if (frameIndex > activity.frameCount) {
                    needReset = true;
                }
                if (pixels == null || pixels.length == 0) {
                    continue;
                }
                Bitmap bitmap = Bitmap.createBitmap(pixels, activity.videoWidth, activity.videoHeight, Bitmap.Config.ARGB_8888);
                if (bitmap == null || bitmap.isRecycled()) {
                    continue;
                }
                if (!Thread.currentThread().equals(activity.playbackThread)) {
                    return;
                }
                if (!activity.faceInfos.isEmpty()) {
                    // faceInfos is ordered by video frame; the index wraps with the modulo, so
                    // each loop reuses the list from the start.
                    FaceInfo faceinfo = (FaceInfo) activity.faceInfos.get(faceIndex % activity.faceInfos.size());
                    boolean firstFace = faceIndex % activity.faceInfos.size() == 0;
                    // Sticker data is applied only on its recorded frame. frameIndex has already
                    // been incremented, so 1 is subtracted.
                    if (frameIndex - 1 == faceinfo.getVideoFrame()) {
                        StickerFilter.setScreenSize(activity.videoWidth, activity.videoHeight);
                        StickerFilter.setHiddenState(faceinfo.getSequence());
                        StickerFilter.applySticker(activity.gpuFilter, faceinfo.getFaceRects(), faceinfo.getParams(), faceinfo.getLandmarks(), faceinfo.getStickerFrame(), firstFace);
                        faceIndex++;
                    }
                }
                activity.gpuImageView.setImage(bitmap);
                activity.gpuImageView.requestRender();
                // 按照每帧的播放时长同步视频播放
                int delay = (int) ((frameIndex - syncFrame) * activity.frameDurationMs - (System.currentTimeMillis() - syncTime));
                if (delay <= 0) {
                    continue;
                }
                if (!activity.stopped) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException interruptedexception2) {
                    }
                }
            }
        } catch (Exception exception3) {
            Log.e("PhotoVideoResultActivity", "播放过程遇到错误", exception3);
        }
    }

    final PhotoVideoResultActivity activity;
}

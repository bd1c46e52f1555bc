package com.meltavex.tcamera.android.publisher.camera.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Microphone capture for video recording: 44.1 kHz stereo 16-bit PCM read on its own thread by
 * RecordingTask, which writes every buffer to the WAV at filePath through MediaEngine.addAudioData
 * while isRecording is true. The file is removed when the microphone cannot start.
 */
public class AudioRecorder {
    public static final String TAG = "AudioRecorder";

    public final String filePath;
    public int bufferSize;
    public AudioRecord recorder;
    /**
     * volatile, because RecordingTask reads this flag on its own thread without taking the lock.
     */
    public volatile boolean isRecording = false;

    public AudioRecorder(String filePath) {
        this.filePath = filePath;
        // 44100 samples × 2 channels × 2 bytes = 176,400 bytes per second. A negative error result
        // here makes the AudioRecord constructor throw, and start() catches that.
        this.bufferSize = AudioRecord.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
    }

    private void createRecorder() {
        // A released recorder reports STATE_UNINITIALIZED and is replaced.
        if (recorder == null || recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
            // A successful constructor can still leave the object in STATE_UNINITIALIZED. Such an
            // object is kept and replaced at the next call.
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                    AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        }
    }

    /**
     * Starts the capture thread; a second call while recording does nothing.
     */
    public synchronized void start() {
        // The check runs under the lock, so two calls cannot both start a capture thread.
        if (isRecording) {
            return;
        }
        try {
            createRecorder();
        } catch (Exception e) {
            Log.e(TAG, "audio recorder create failed", e);
            return;
        }
        // Set before the thread starts, so the RecordingTask loop sees true on its first check.
        isRecording = true;
        new Thread(new RecordingTask(this)).start();
    }

    /**
     * Ends the capture loop and stops the microphone; with release the AudioRecord is freed too
     * and made again at the next start. The field keeps the released object, so a capture thread
     * still reading gets an error code rather than a null.
     */
    public synchronized void stop(boolean release) {
        // Cleared first, so the capture loop ends at its next check.
        isRecording = false;
        if (recorder != null) {
            try {
                // stop() throws on an uninitialized recorder. The exception is only logged, and
                // release still runs.
                recorder.stop();
            } catch (Exception e) {
                Log.e(TAG, "audio recorder stop failed", e);
            }
            if (release) {
                recorder.release();
            }
        }
    }

    /**
     * This method is not synchronized itself; start and stop take the lock.
     */
    public void setRecording(boolean recording) {
        if (recording) {
            start();
        } else {
            stop(false);
        }
    }

    /**
     * The screen went away: any recording ends and the microphone is given back.
     */
    public void pause() {
        // pause releases the AudioRecord. setRecording(false) keeps it for a later restart.
        stop(true);
    }

    /**
     * The screen is back: the microphone is prepared for the next recording.
     */
    public synchronized void resume() {
        try {
            // Builds the AudioRecord early so the next start does not have to. A failure is only
            // logged, and start tries again.
            createRecorder();
        } catch (Exception e) {
            Log.e(TAG, "audio recorder create failed", e);
        }
    }
}

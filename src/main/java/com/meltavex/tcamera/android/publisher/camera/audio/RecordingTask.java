/*
 * Captures microphone audio for an AudioRecorder and streams it into a WAV file through
 * MediaEngine. It works on state shared with the owner: recorder, bufferSize, filePath and the
 * isRecording flag, which another thread clears to end the loop. The WAV is opened only after the
 * recorder starts, and it is closed once the loop exits.
 */
package com.meltavex.tcamera.android.publisher.camera.audio;

import android.util.Log;

import com.meltavex.videoaudio.sdk.MediaEngine;

import java.io.File;

/**
 * Recording loop run on its own thread: it opens the WAV once the microphone starts and closes it
 * when owner.isRecording becomes false.
 */
public class RecordingTask implements Runnable {
    final AudioRecorder owner;

    public RecordingTask(AudioRecorder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[owner.bufferSize];

        try {
            Log.e(AudioRecorder.TAG, "startRecording 1");
            owner.recorder.startRecording();
        } catch(Exception e) {
            // If the microphone cannot start, this clears the flag, removes any file at filePath
            // and returns before a WAV is opened or closed.
            owner.isRecording = false;
            File file = new File(owner.filePath);
            if(file.exists()) {
                file.delete();
            }
            Log.e(AudioRecorder.TAG, "audio recording failed!", e);
            return;
        }

        Log.e(AudioRecorder.TAG, "startRecording 2");
        MediaEngine.getInstance().initWavFile(owner.filePath, 44100, 2);

        while (owner.isRecording) {
            int read = owner.recorder.read(buffer, 0, owner.bufferSize);
            if(-3 != read) {
                if(read > 0) {
                    try {
                        // The flag is checked again because it may have been cleared while read
                        // blocked, so data read after a stop is dropped.
                        if(owner.isRecording) {
                            MediaEngine.getInstance().addAudioData(buffer, read);
                        }
                    }
                    catch(Exception ignored) {

                    }
                    continue;
                }

                try {
                    // A zero or negative read other than -3 waits 50 ms before retrying. A read of
                    // -3 is only logged, and the loop retries at once.
                    Thread.sleep(50);
                }
                catch(Exception ignored) {
                    continue;
                }

                continue;
            }

            Log.e(AudioRecorder.TAG, "bad audio buffer len " + read);
        }
        MediaEngine.getInstance().closeWav(true);
    }
}

package com.meltavex.tcamera.android.publisher.camera;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Background audio loop that streams the file at stickerPath into audioTrack. It runs until
 * audioPaused is set, this thread stops being audioThread, or the thread is interrupted.
 */
class CameraActivity$16 implements Runnable {
    final CameraActivity activity;

    CameraActivity$16(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FileInputStream stream = null;

        while (!this.activity.audioPaused) {
            // Comparing with audioThread lets a newer thread take over. Replacing or interrupting
            // audioThread stops this one at the next check.
            if (Thread.currentThread().equals(this.activity.audioThread) && !Thread.currentThread().isInterrupted()) {
                this.activity.outputFile = new File(this.activity.stickerPath);
                // A missing file ends the thread at once, with no retry.
                if (!this.activity.outputFile.exists()) {
                    return;
                }

                try {
                    stream = new FileInputStream(this.activity.outputFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                }

                // The buffer is created lazily and shared through the activity, so its size is
                // whatever audioBufferSize held at first use.
                if (this.activity.audioBuffer == null) {
                    this.activity.audioBuffer = new byte[this.activity.audioBufferSize];
                }

                int bytesRead = 0;

                long playedMillis;
                boolean reachedEnd;
                try {
                    bytesRead = stream.read(this.activity.audioBuffer);
                    playedMillis = 0L;
                    reachedEnd = false;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    playedMillis = 0L;
                    reachedEnd = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                // Converts bytes to milliseconds for 16-bit stereo at 44100 Hz, which is 4 bytes
                // per frame. For example, 176400 bytes gives 1000 ms.
                playedMillis += 1000L * (long) bytesRead / 4L / 44100L;
                // the first chunk is written without its leading 80 bytes
                if (this.activity.audioTrack != null) {
                    // This expects the first read to return at least 80 bytes; a shorter read
                    // gives a negative length.
                    this.activity.audioTrack.write(this.activity.audioBuffer, 80, bytesRead - 80);
                }

                if (this.activity.audioTrack != null) {
                    // play is called after the first chunk is queued, so playback starts with data
                    // already in the track.
                    this.activity.audioTrack.play();
                }

                if (!Thread.currentThread().equals(this.activity.audioThread) || Thread.currentThread().isInterrupted()) {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    return;
                }

                // Reads until EOF (-1). After EOF the outer loop reopens the file, so the audio
                // loops until it is paused.
                while (!reachedEnd) {
                    if (Thread.currentThread().equals(this.activity.audioThread) && !Thread.currentThread().isInterrupted()) {
                        try {
                            bytesRead = stream.read(this.activity.audioBuffer);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            bytesRead = 0;
                        } catch (IOException e) {
                            e.printStackTrace();
                            bytesRead = 0;
                        }

                        if (bytesRead > 0 && this.activity.audioTrack != null) {
                            this.activity.audioTrack.write(this.activity.audioBuffer, 0, bytesRead);
                        }

                        playedMillis += 1000L * (long) bytesRead / 4L / 44100L;
                        // Read errors set bytesRead to 0, so reachedEnd stays false and the loop
                        // keeps reading.
                        if (bytesRead == -1) {
                            reachedEnd = true;
                        }
                    } else {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            stream = null;
                        }
                        // Leaving the inner loop here goes back to the outer check, which then
                        // closes the stream and exits.
                        break;
                    }
                }
            } else {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }

    }
}

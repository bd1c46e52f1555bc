package com.meltavex.tcamera.android.publisher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Audio loop. It streams the PCM file into the AudioTrack, sets audioReady for the video loop, and
 * paces writes so the file plays in real time.
 */
class PhotoVideoResultActivity$5 implements Runnable {
    PhotoVideoResultActivity$5(PhotoVideoResultActivity photovideoresultactivity) {
        activity = photovideoresultactivity;
    }

    public void run() {
        FileInputStream fis = null;
        while (!activity.stopped) {
            if (!(Thread.currentThread().equals(activity.audioThread)) || Thread.currentThread().isInterrupted()) {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ioexception3) {
                        ioexception3.printStackTrace();
                    }
                }
                break;
            }
            // Each outer pass reopens the file from the start, so the audio loops until stopped or
            // replaced.
            activity.voiceFile = new File(activity.voicePath);
            if (!activity.voiceFile.exists()) {
                break;
            }
            try {
                fis = new FileInputStream(activity.voiceFile);
            } catch (FileNotFoundException filenotfoundexception) {
                filenotfoundexception.printStackTrace();
                return;
            }

            if (activity.audioBufferA == null) {
                activity.audioBufferA = new byte[activity.audioBufferSize];
            }
            if (activity.audioBufferB == null) {
                // Buffer B is never filled, so it stays zeros; writing it plays silence when music
                // is off and keeps the same timing.
                activity.audioBufferB = new byte[activity.audioBufferSize];
            }
            int reads = 0;
            try {
                reads = fis.read(activity.audioBufferA);
            } catch (NullPointerException nullpointerexception) {
                nullpointerexception.printStackTrace();
            } catch (IOException ioexception4) {
                ioexception4.printStackTrace();
                return;
            }
            long playbackPts = System.currentTimeMillis();
            // 4 bytes per stereo 16-bit frame at 44100 Hz; for example 17640 bytes gives 100 ms.
            long index = 0L + 1000L * reads / 4L / 44100L;
            activity.updateAudioProgress(index);

            // 第一段数据跳过开头80字节
            if (activity.audioTrack != null) {
                if (activity.musicOn) {
                    activity.audioTrack.write(activity.audioBufferA, 80, reads - 80);
                } else {
                    activity.audioTrack.write(activity.audioBufferB, 80, reads - 80);
                }
            }
            if (activity.audioTrack != null) {
                activity.audioTrack.play();
            }
            if (!Thread.currentThread().equals(activity.audioThread) || Thread.currentThread().isInterrupted()) {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ioexception2) {
                        ioexception2.printStackTrace();
                    }
                    fis = null;
                }
                break;
            }
            // Set only after play() so video time starts from when audio is sounding.
            activity.audioReady = true;

            boolean gcTime = true;
            while (gcTime) {
                if (activity.paused) {
                    // While paused nothing is written; the track keeps playing what is already
                    // buffered.
                    try {
                        Thread.sleep(200L);
                        continue;
                    } catch (InterruptedException interruptedexception3) {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException ioexception6) {
                                ioexception6.printStackTrace();
                            }
                            fis = null;
                        }
                        break;
                    }
                }
                if (!Thread.currentThread().equals(activity.audioThread) || Thread.currentThread().isInterrupted()) {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException ioexception7) {
                            ioexception7.printStackTrace();
                        }
                        fis = null;
                    }
                    break;
                }
                reads = 0;
                try {
                    reads = fis.read(activity.audioBufferA);
                } catch (NullPointerException nullpointerexception1) {
                    nullpointerexception1.printStackTrace();
                } catch (IOException ioexception15) {
                    ioexception15.printStackTrace();
                }

                if (reads > 0 && activity.audioTrack != null) {
                    if (activity.musicOn) {
                        activity.audioTrack.write(activity.audioBufferA, 0, reads);
                    } else {
                        activity.audioTrack.write(activity.audioBufferB, 0, reads);
                    }
                }

                // When reads is -1 this adds about 0; the pass ends and the outer loop reopens the
                // file.
                index += 1000L * reads / 4L / 44100L;
                if (reads == -1) {
                    gcTime = false;
                } else {
                    activity.updateAudioProgress(index);
                }
                // Sleeps by how far the written audio is ahead of elapsed time, which keeps reads
                // at playback speed.
                long total = System.currentTimeMillis() - playbackPts;
                long skip = index - total;
                if (skip > 0L) {
                    try {
                        Thread.sleep(skip);
                    } catch (InterruptedException interruptedexception9) {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException ioexception14) {
                                ioexception14.printStackTrace();
                            }
                            fis = null;
                        }
                        break;
                    }
                }
            }
        }
    }

    final PhotoVideoResultActivity activity;
}

package com.meltavex.filter.gpuimage;

/**
 * Receives each resized preview frame (NV21) and, while recording, writes it into the video.
 * Returns true while recording.
 */
public interface AudioSink {
    boolean onAudioData(byte[] data);
}

/*
 * Names the twelve argument layouts that CommandBuilder.buildCommand can produce, one case each.
 */
package com.meltavex.videoaudio.sdk;

/**
 * ffmpeg 命令类型
 */
public enum CommandType {
    SPLITEAUDIO,
    MP4TOPCM,
    AUDIOREVERSE,
    AAC,
    CONCATAUDIO,
    MIXAUDIO,
    MP3TOWAV,
    CROPAUDIO,
    H264MP4,
    H264MP4CPU,
    VIDEOAUDIOTOMP4,
    COPYMP4
}

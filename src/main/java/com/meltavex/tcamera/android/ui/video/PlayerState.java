package com.meltavex.tcamera.android.ui.video;

/**
 * Lifecycle of SingleVideoView playback, which the timer and seek code read.
 */
public enum PlayerState {
    IDLE, // 播放前状态
    LOADING, // 播放过程中loading状态
    PLAYING, // 播放中状态
    PAUSING, // 暂停状态
    COMPLETED // 播放结束状态
}

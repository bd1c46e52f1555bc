package com.meltavex.tcamera.android.base;

/**
 * The window animations an activity can open or close with.
 */
public enum TransitionStyle {
    /**
     * Slides in from the bottom when opening, out to the bottom when closing.
     */
    PUBLISHER_SHOW,
    /**
     * Slides in from the right when opening, out to the right when closing.
     */
    RENREN_DEFAULT,
    /**
     * The reverse of RENREN_DEFAULT.
     */
    RENREN_DEFAULT_BACK,
    /**
     * No animation in either direction. A null style does not mean this: it falls back to
     * RENREN_DEFAULT.
     */
    NO_ANIM
}

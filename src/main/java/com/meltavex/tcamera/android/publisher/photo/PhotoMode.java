package com.meltavex.tcamera.android.publisher.photo;

/**
 * Editing mode of PhotoEditActivity: one photo with the dark title bar, or several photos with the
 * thumbnail strip.
 */
public enum PhotoMode {
    SINGLE,
    MULTI
}

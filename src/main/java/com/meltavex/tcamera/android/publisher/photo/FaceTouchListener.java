/*
 * Receives touch-point mapping, drag, release and long-press events from a face-editing view.
 */
package com.meltavex.tcamera.android.publisher.photo;

public interface FaceTouchListener {
    float[] mapTouchPoint(float x, float y, float scale);

    void onTouchMove(float x, float y, int effectOffset);

    void onTouchUp();

    void onLongPress(float mLastX, float mLastY, int i);
}

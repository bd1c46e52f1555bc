/*
 * Callback pair that signals the start and finish of a beauty operation.
 */
package com.meltavex.tcamera.android.publisher.photo;

public interface BeautyCallback {
    void onStart();

    void onFinish();
}

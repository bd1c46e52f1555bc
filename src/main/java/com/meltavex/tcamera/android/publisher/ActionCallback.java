/*
 * Callback contract of three no-argument void notifications; implementers must provide all of
 * them.
 */
package com.meltavex.tcamera.android.publisher;

public interface ActionCallback {
    void onStart2();
    void onStop2();

    void onFinish();
}

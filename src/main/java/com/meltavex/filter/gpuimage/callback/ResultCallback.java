/*
 * Callback through which a result is delivered as an int array.
 */
package com.meltavex.filter.gpuimage.callback;

public interface ResultCallback {
    void onResult(int[] result);
}

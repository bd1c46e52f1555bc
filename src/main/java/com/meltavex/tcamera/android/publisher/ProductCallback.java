package com.meltavex.tcamera.android.publisher;

/**
 * These callbacks are invoked from VideoProductManager's worker thread.
 */
public interface ProductCallback {

    /**
     * Called when the job could not be prepared.
     */
    void onStartFailed();

    /**
     * Called when the output has been written and the job was not stopped.
     */
    void onCancelled();

    /**
     * Called when the job was stopped.
     */
    void onFinished();
}

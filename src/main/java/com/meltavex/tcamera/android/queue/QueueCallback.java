/*
 * Listener told as a queue item is added, sent, succeeds, fails or is dropped.
 */
package com.meltavex.tcamera.android.queue;

public interface QueueCallback {
    void onAdded(QueueItem requestModel);
    void onSending(QueueItem requestModel);
    void onSuccess(QueueItem requestModel);
    void onFailed(QueueItem requestModel);
    void onDropped(QueueItem requestModel);
}

/*
 * Single-method listener told when an upload request is added, with its JSON value and owning
 * queue item.
 */
package com.meltavex.tcamera.android.queue;

import com.meltavex.tcamera.android.publisher.UploadItem;
import com.meltavex.tcamera.utils.json.JsonValue;

public interface RequestCallback {
    void onRequestAdded(UploadItem request, JsonValue json, QueueItem requestModel);
}

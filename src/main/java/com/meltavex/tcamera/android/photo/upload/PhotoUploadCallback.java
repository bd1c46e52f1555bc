/*
 * Turns upload-queue events for a photo group into user notices through its PhotoUploader. Failure
 * and success each post their matching string resource, while added, dropped and sending events
 * are ignored.
 */
package com.meltavex.tcamera.android.photo.upload;

import android.util.Log;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.queue.QueueCallback;
import com.meltavex.tcamera.android.queue.QueueItem;
import com.meltavex.tcamera.android.queue.SendQueue;
import com.meltavex.tcamera.android.queue.UploadTaskManager;

class PhotoUploadCallback
    implements QueueCallback
{

    final PhotoUploader owner;

    PhotoUploadCallback(PhotoUploader uploader)
    {
        owner = uploader;
    }

    public void onAdded(QueueItem item)
    {
    }

    public void onDropped(QueueItem item)
    {
    }

    public void onFailed(QueueItem item)
    {
        owner.notifyUploadMessage(R.string.upload_failure);
    }

    public void onSending(QueueItem item)
    {
    }

    public void onSuccess(QueueItem item)
    {
        // These log lines trace the pending task count and the send queue size at the moment of
        // success.
        Log.v(owner.tag, "\u4E0A\u4F20\u56FE\u7247\u6210\u529F\u662F\u4E0D\u662F\u554A");
        Log.v(owner.tag, (new StringBuilder()).append(UploadTaskManager.getInstance().getPendingCount()).append("").toString());
        Log.v(owner.tag, (new StringBuilder()).append(SendQueue.getInstance().size2()).append("").toString());
        owner.notifyUploadMessage(R.string.upload_success);
    }
}

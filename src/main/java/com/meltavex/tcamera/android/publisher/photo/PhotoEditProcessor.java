/*
 * Runs photo-edit saves on a shared pool of three threads, through the static submit method. Each
 * pending save is tracked by its edited output path. A new request for the same path cancels the
 * earlier Future before the new PhotoEditSaveTask is queued.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.text.TextUtils;
import android.util.Log;

import com.meltavex.util.concurrent.TaskQueue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PhotoEditProcessor {
    /**
     * Three core and three maximum threads, so the 60-second keep-alive has no effect on core
     * threads.
     */
    private static final ExecutorService executor = new ThreadPoolExecutor(
            3,
            3,
            60000,
            TimeUnit.MILLISECONDS,
            new TaskQueue(),
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable);
                    // Priority 6 is one step above Thread.NORM_PRIORITY (5).
                    thread.setPriority(6);
                    return thread;
                }
            },
            new ThreadPoolExecutor.DiscardOldestPolicy() {
                @Override
                public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
                    super.rejectedExecution(runnable, executor);

                    Log.e("PhotoEditProcessor", "PhotoEditProcessor.executor rejectedExecution(), e:" + executor);
                }
            }
    );
    /**
     * Maps an edited path to its Future. It is synchronized because submit may be called from
     * several threads.
     */
    protected static final Map pendingTasks = Collections.synchronizedMap(new HashMap());

    public static final void submit(EditedPhotoInfo editedPhotoInfo, PhotoSaveListener photoSaveListener, boolean mirrorX, boolean mirrorY) {
    	
        // editedPhotoInfo must be non-null. If either path is empty, nothing runs, so
        // photoSaveListener is never called.
        if (!TextUtils.isEmpty(editedPhotoInfo.originalPath) && !TextUtils.isEmpty(editedPhotoInfo.editedPath)) {
            // cancel(true) interrupts the earlier save if it is running, so only the latest
            // request for a path carries on.
            if (pendingTasks.containsKey(editedPhotoInfo.editedPath)) {
                Future future = (Future) pendingTasks.get(editedPhotoInfo.editedPath);
                if (future != null) {
                    future.cancel(true);
                    pendingTasks.remove(editedPhotoInfo.editedPath);
                }

            }

            Future future = executor.submit(new PhotoEditSaveTask(editedPhotoInfo, photoSaveListener, mirrorX, mirrorY));
            pendingTasks.put(editedPhotoInfo.editedPath, future);
        }
    }
}

/*
 * Runs file downloads on a fixed pool of three threads and tracks queued and running
 * DownloadRunnables in a synchronized list. Each DownloadRunnable removes itself from that list
 * when it finishes or fails.
 */
package com.meltavex.tcamera.android.utils.download;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadPool {
    
    private static DownloadPool instance = null;

    public List taskList = null;
    private ExecutorService executor = null;
    private final int threadCount=3;

    private DownloadPool() {
        executor = Executors.newFixedThreadPool(threadCount);
        taskList = Collections.synchronizedList(new ArrayList());
    }

    public static DownloadPool getInstance() {
        if (instance == null) {
            instance = new DownloadPool();
        }
        return instance;
    }

    public void removeTask(DownloadRunnable Runnable) {
        taskList.remove(Runnable);
    }

    /**
     * Also returns true for a task still waiting for a thread, since entries are added at
     * submission; a null info or filePath throws.
     */
    public boolean isTaskRunning(DownloadInfo info) {
        if (info == null || info.filePath == null) {
            throw new NullPointerException();
        }

        Iterator taskIter = taskList.iterator();
        while (taskIter.hasNext()) {
            DownloadRunnable task = (DownloadRunnable) taskIter.next();
            if (task.info.filePath.equals(info.filePath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false without queueing when a task for the same filePath exists. The listener must
     * not be null, because onStart is called on it after the task is already queued.
     */
    public boolean addTask(DownloadInfo info, DownloadListener listener, boolean resumable) {

        if (info == null || info.filePath == null) {
            throw new NullPointerException("Input parameter should not be null");
        }

        Iterator iter = taskList.iterator();
        while (iter.hasNext()) {
            DownloadRunnable task = (DownloadRunnable) iter.next();
            if (task.info.filePath.equals(info.filePath)) {
                return false;
            }
        }

        DownloadRunnable runnable = new DownloadRunnable(info,listener,resumable);
        taskList.add(runnable);
        executor.execute(runnable);
        listener.onStart(info);

        return true;
    }
}

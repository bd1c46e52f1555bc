/*
 * Base class for periodic worker tasks. lastTime starts at construction, so the first intervals
 * count from thread start.
 */
package com.meltavex.tcamera.android.oplog;

abstract class WorkerTask {
    final PostThread worker;
    protected long lastTime;

    public WorkerTask(PostThread worker) {
        this.worker = worker;
        this.lastTime = System.currentTimeMillis();
    }

    abstract boolean tick(long time);
}

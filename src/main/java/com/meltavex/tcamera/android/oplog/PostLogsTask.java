/*
 * Posts stored logs when five minutes have passed since the last post or more than 50 rows await
 * upload; it never asks the thread to exit.
 */
package com.meltavex.tcamera.android.oplog;

class PostLogsTask extends WorkerTask {
    final PostThread worker;
    private static final long MIN_INTERVAL = 5 * 60 * 1000;
    // 5分钟检查一次

    PostLogsTask(PostThread thread) {
        super(thread);
        this.worker = thread;
    }

    @Override
    boolean tick(long time) {
        if (this.lastTime + MIN_INTERVAL < time ||
                worker.manager.pendingCount > 50) {
            lastTime = time;
            worker.manager.postLogs();
        }
        return false;
    }
}

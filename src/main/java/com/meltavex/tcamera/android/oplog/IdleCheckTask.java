/*
 * Shuts the worker down after ten idle minutes. Any tick with pendingCount above zero restarts the
 * timer, and returning true after shutdown makes PostThread skip the remaining tasks that round.
 */
package com.meltavex.tcamera.android.oplog;

/**
 检查空闲后退出后台线程任务
 1）当有任务时，更新最后执行任务的时间
 2）如果一定时间没有任务可以执行，退出
 */
class IdleCheckTask extends WorkerTask {
    final PostThread worker;
    private static final long EXIT_IDLE_MILLIS = 10 * 60 * 1000L;
    // 10分钟没有任务，退出（10分钟内启动将使用已启动的线程）

    IdleCheckTask(PostThread thread) {
        super(thread);
        this.worker = thread;
    }

    @Override
    boolean tick(long time) {
        if (worker.manager.pendingCount > 0) {
            lastTime = time;
        } else if (lastTime + EXIT_IDLE_MILLIS < time) {
            this.worker.shutdown();
            return true;
        }
        return false;
    }

}

/*
 * On each tick, once over five seconds have passed since its last run, moves in-memory log entries
 * into the database; it never asks the thread to exit.
 */
package com.meltavex.tcamera.android.oplog;

/**
 内存中的日志刷入数据库任务线程
 */
class FlushTask extends WorkerTask {
    final PostThread worker;
    private static final long MOVE_TO_DB_DELAY_MILLIS = 5000L;
    // 5秒遍历一次内存队列，将其保存到数据库

    FlushTask(PostThread thread) {
        super(thread);
        this.worker = thread;
    }

    @Override
    boolean tick(long time) {
        if (lastTime + MOVE_TO_DB_DELAY_MILLIS < time) {
            lastTime = time;
            worker.manager.moveToDb();
        }
        return false;
    }

}

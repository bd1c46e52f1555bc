/*
 * A low-priority background thread that, about once a second, ticks FlushTask, IdleCheckTask and
 * PostLogsTask in that order, all with one shared time stamp. It runs until IdleCheckTask calls
 * shutdown.
 */
package com.meltavex.tcamera.android.oplog;

import java.util.ArrayList;
import java.util.List;

class PostThread extends Thread {

    final OpLogManager manager;
    private List<WorkerTask> tasks = new ArrayList<WorkerTask>();
    private boolean stopped = false;

    PostThread(OpLogManager mgr) {
        manager = mgr;
        setPriority(Thread.MIN_PRIORITY);

        // 定义一系列的任务
        tasks.add(new FlushTask(this));
        tasks.add(new IdleCheckTask(this));
        tasks.add(new PostLogsTask(this));
    }

    final void shutdown() {
        // Clears worker under the manager's lock, the same lock startWorker uses, so the next
        // addLog can start a fresh thread.
        synchronized (manager) {
            this.manager.worker = null;
        }
        stopped = true;
    }

    @Override
    public void run() {
        while (true) {
            // 遍历任务
            long time = System.currentTimeMillis();
            for (WorkerTask task : tasks) {
                boolean shouldExit = false;
                try {
                    // An exception from a task is swallowed, so the other tasks still run each
                    // round.
                    shouldExit = task.tick(time);
                } catch (Exception e) {
                    // ignore
                }
                if (shouldExit) {
                    // This break leaves only the task loop; the stopped flag, set by shutdown, is
                    // what ends the thread below.
                    break;
                }
            }
            if (stopped) {
                break;
            } else {
                Thread.yield();
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
    }

}

/*
 * Hands send-queue work to a fixed pool of three threads. Each submit method wraps its arguments
 * in a new UploadTask and executes it, while recordResult and getPendingCount call the SendQueue
 * instance directly. The single instance comes from a holder class.
 */
package com.meltavex.tcamera.android.queue;

import com.meltavex.tcamera.android.publisher.UploadItem;
import com.meltavex.tcamera.utils.json.JsonObject;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UploadTaskManager {

    /**
     * Core and maximum sizes are both 3 and the deque is unbounded, so at most three tasks run at
     * once and the rest wait in arrival order. The three-second keep-alive applies only to threads
     * above the core size.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 3,
            TimeUnit.SECONDS, new LinkedBlockingDeque());

    public static UploadTaskManager getInstance() {
        return TaskManagerHolder.instance;
    }

    private void submitTask(int taskType, Boolean autoSend, Long groupId, QueueItem request,
            UploadItem publishRequest, JsonObject response) {
        UploadTask task = new UploadTask(this);
        task.setParams(taskType, autoSend, groupId, request, publishRequest, response);
        executor.execute(task);
    }

    public final void submitSend(QueueItem request, boolean autoStart) {
        submitTask(UploadTask.SEND_REQUEST, autoStart, null, request, null, null);
    }

    /**
     * 此函数用来建立当前任务管理器与SendQueue 的关联关系
     */
    public final void recordResult(QueueCallback listener) {
        SendQueue.getInstance().setListener(listener);
    }


    public final void submitFakeFeed(UploadItem publishRequest, JsonObject response) {
        // autoSend, groupId and request are passed as null because the fake-feed case in run reads
        // only publishRequest and response.
        submitTask(UploadTask.IS_NEED_FAKE_FEED, null, null, null, publishRequest, response);
    }
    
    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

    /**
     * 返回在任务队列中的请求个数
     */
    public final int getPendingCount() {
        // Returns SendQueue's own count, not the number of tasks waiting in the executor.
        return SendQueue.getInstance().size2();
    }
}

/*
 * Runs one send-queue operation on a worker thread. setParams stores the task type and the
 * arguments that type needs, and run dispatches on the type to the matching SendQueue call.
 * setParams must be called before the task executes; a task still at type -1 does nothing in run.
 */
package com.meltavex.tcamera.android.queue;

import com.meltavex.tcamera.android.publisher.UploadItem;
import com.meltavex.tcamera.utils.json.JsonObject;

public class UploadTask implements Runnable {

    public final static int SEND_ALL = 0;
    public final static int SEND_REQUEST = 1;
    public final static int SEND_GROUP = 2;
    /**
     * Equal to SEND_GROUP (2), so both names select the same case in run.
     */
    public final static int SEND_GROUP_REQUEST = SEND_GROUP;
    public final static int FILTER_SEND_GROUP = 3;
    public final static int DROP_GROUP_REQUEST = 4;
    public final static int CANCEL_ALL_REQUEST = 5;
    public final static int IS_NEED_FAKE_FEED = 6;
    public final static int ONE_SEND_ALL_REQUEST = 7;

    final UploadTaskManager owner;// 发布任务管理器

    private Boolean autoSend;
    private Long groupId;
    private JsonObject response;
    private QueueItem request;
    private UploadItem publishRequest;

    /**
     * Stays -1 until setParams is called; -1 matches no case in run.
     */
    private int taskType;

    public UploadTask(UploadTaskManager owner) {
        this.owner = owner;
        taskType = -1;
    }
    /**
     * 根据任务类型不同，动态设定不同的任务参数。
     */
    public final void setParams(int taskType, Boolean autoSend, Long groupId, QueueItem request,UploadItem publishRequest, JsonObject response) {
        this.taskType = taskType;
        this.autoSend = autoSend;
        this.groupId = groupId;
        this.request = request;
        this.publishRequest = publishRequest;
        this.response = response;
    }

    @Override
    public final void run() {
        SendQueue sendQueue = SendQueue.getInstance();
        switch (taskType) {
        case SEND_REQUEST:
            // autoSend is unboxed here, so SEND_REQUEST needs a non-null value. When it is false,
            // the request's onResume runs before it is queued.
            if (!autoSend)
                request.onResume();
            sendQueue.addToQueue(request, autoSend);
            break;

        case DROP_GROUP_REQUEST:
            if (groupId != null) {
                sendQueue.dropGroup(groupId, true);
            }
            break;
        // SEND_ALL first reloads from the DAO and then sends; ONE_SEND_ALL_REQUEST and
        // FILTER_SEND_GROUP only send.
        case SEND_ALL:
            sendQueue.recoverFromDAO2();
            sendQueue.sendQueueRequests2();
            break;
        case ONE_SEND_ALL_REQUEST:
            sendQueue.sendQueueRequests2();
            break;
        case FILTER_SEND_GROUP:
            sendQueue.sendQueueRequests2();
            break;
        case SEND_GROUP_REQUEST:
            if (groupId != null) {
                sendQueue.sendGroupRequest(groupId, false);
            }
            break;
        case CANCEL_ALL_REQUEST:
            // The cast picks the overload that takes an Integer and passes null to it; all groups
            // are then removed.
            sendQueue.cancelNotifications((Integer) null);
            sendQueue.removeAllGroups(true);
            break;

        case IS_NEED_FAKE_FEED:
            // publishRequest and response arrive through submitFakeFeed, which FakeFeedMatcher
            // calls.
            sendQueue.onUploadResponse(publishRequest, response);
            break;
        }
    }

}

/*
 * Dispatches task messages on the handler's thread. A what of 1 finishes the task with the first
 * argument, 2 reports progress with all arguments, and any other value is ignored.
 */
package com.meltavex.tcamera.android.gallery;

import android.os.Handler;
import android.os.Message;

class TaskHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        TaskMessage message = (TaskMessage) msg.obj;
        switch (msg.what) {
        case 1:
            message.task.finish(message.args[0]);
            break;
        case 2:
            message.task.onProgressUpdate(message.args);
            break;
        default:
            break;
        }
    }

}

/*
 * Pairs a task with the argument array a TaskHandler message carries.
 */
package com.meltavex.tcamera.android.gallery;

class TaskMessage {

    final AsyncBitmapTask task;
    final Object[] args;

    TaskMessage(AsyncBitmapTask task, Object... args) {
        this.task = task;
        this.args = args;
    }

}

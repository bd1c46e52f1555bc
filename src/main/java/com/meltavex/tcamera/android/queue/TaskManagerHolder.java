/*
 * Holds the shared UploadTaskManager, created when this holder class first initializes.
 */
package com.meltavex.tcamera.android.queue;

class TaskManagerHolder {
    static UploadTaskManager instance = new UploadTaskManager();
}

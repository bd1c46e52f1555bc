/*
 * Holds the single QueueDataHelper, created when this holder class is first initialized.
 */
package com.meltavex.tcamera.android.queue;

class DataHelperHolder {
    public static QueueDataHelper instance = new QueueDataHelper();
}

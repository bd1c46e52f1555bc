/*
 * Posted by GroupDownloadListener when a download starts before any stamp of the group has
 * completed; calls onGroupDownloadStart when a callback is set.
 */
package com.meltavex.tcamera.android.publisher.stampdownload;

class GroupStartRunnable implements Runnable {
    final GroupDownloadListener owner;

    GroupStartRunnable(GroupDownloadListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.callback != null) {
            owner.callback.onGroupDownloadStart(owner.groupInfo);
        }

    }
}

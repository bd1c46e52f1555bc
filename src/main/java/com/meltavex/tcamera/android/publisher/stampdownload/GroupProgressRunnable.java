/*
 * Posted by GroupDownloadListener after each completion that leaves the group short of stampCount;
 * calls onGroupDownloadProgress when a callback is set.
 */
package com.meltavex.tcamera.android.publisher.stampdownload;

class GroupProgressRunnable implements Runnable {
    final GroupDownloadListener owner;

    GroupProgressRunnable(GroupDownloadListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.callback != null) {
            owner.callback.onGroupDownloadProgress(owner.groupInfo);
        }

    }

}

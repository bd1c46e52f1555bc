/*
 * Posted by GroupDownloadListener once the group's count reaches stampCount; forwards the group to
 * onGroupDownloadComplete when a callback is set.
 */
package com.meltavex.tcamera.android.publisher.stampdownload;

class GroupCompleteRunnable implements Runnable {
    final GroupDownloadListener owner;

    GroupCompleteRunnable(GroupDownloadListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.callback != null) {
            owner.callback.onGroupDownloadComplete(owner.groupInfo);
        }

    }
}

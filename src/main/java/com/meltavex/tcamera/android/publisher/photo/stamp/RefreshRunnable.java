/*
 * Runs on the UI thread after a removal and hands the fragment's pruned stamp list back to its
 * adapter.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

class RefreshRunnable implements Runnable {
    
    final RemoveSelectedTask owner;
    
    RefreshRunnable(RemoveSelectedTask owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        owner.owner.staticAdapter.setStamps(owner.owner.stamps);
    }
}

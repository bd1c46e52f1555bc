/*
 * Deletes the stamps marked in edit mode. It drops dirty entries from the fragment's list, deletes
 * the selected ids through the DAO, then posts RefreshRunnable to the UI thread.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

class RemoveSelectedTask implements Runnable {
    final StampManageFragment owner;
    
    RemoveSelectedTask(StampManageFragment owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        if (owner.selectedStamps != null) {
            // Walks backwards, so removing an index never shifts entries that have not been
            // checked yet.
            for (int i = owner.stamps.size() - 1; i >= 0; --i) {
                if (owner.stamps.get(i).dirty) {
                    owner.stamps.remove(i);
                }
            }
            owner.stampDao.deleteByIds(owner.activity, owner.selectedStamps);
            // getActivity() is null if the fragment was detached meanwhile; the refresh is then skipped.
            android.app.Activity activity = owner.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new RefreshRunnable(this));
            }
        }
    }
}

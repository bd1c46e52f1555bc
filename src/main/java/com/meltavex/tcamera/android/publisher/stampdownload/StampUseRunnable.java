/*
 * Posted by StampUseClickListener after the dialog is dismissed; passes the stamp to onStampChosen
 * when the listener's callback is set.
 */
package com.meltavex.tcamera.android.publisher.stampdownload;

class StampUseRunnable implements Runnable {
    final StampUseClickListener owner;

    StampUseRunnable(final StampUseClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.callback != null) {
            owner.callback.onStampChosen(owner.stamp);
        }
    }
}

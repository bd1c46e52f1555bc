/*
 * Receives the replay thread's completion message on the thread that created the manager. It shows
 * the new bitmap, sets the undo and redo buttons from the stacks, then clears processing.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.os.Handler;
import android.os.Message;

class SmearUpdateHandler extends Handler {
	final SmearEditManager owner;

	SmearUpdateHandler(SmearEditManager owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// update UI, image view first
		owner.imageView.setImageBitmap(owner.bitmap);
		// then the undo/redo buttons
		if (owner.undoStack.isEmpty() && owner.undoStack.evicted.isEmpty()) {
			owner.backView.setSelected(false);
		} else {
			owner.backView.setSelected(true);
		}
		if (owner.redoStack.isEmpty()) {
			owner.recoverView.setSelected(false);
		} else {
			owner.recoverView.setSelected(true);
		}
		// now unlock
		owner.processing = false;
		// Clicks made during the replay start the next round of processing here.
		if (owner.pendingSteps != 0) {
			owner.processPendingSteps();
		}
	}
}

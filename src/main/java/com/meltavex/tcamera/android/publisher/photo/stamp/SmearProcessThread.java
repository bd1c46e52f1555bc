/*
 * Replays the smear history off the UI thread. It copies undoStack.evicted and then undoStack into
 * one list, renders it through GpuFilter.process with argument 1, and stores the result in the
 * owner's bitmap.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.os.Handler;

import java.util.LinkedList;

class SmearProcessThread extends Thread {
	final SmearEditManager owner;
	private Handler handler;

	public SmearProcessThread(SmearEditManager owner, Handler handler) {
		super();
		this.owner = owner;
		this.handler = handler;
	}

	@Override
	public void run() {
		LinkedList<Object> applyList = new LinkedList<Object>();
		if (!owner.undoStack.evicted.isEmpty()) {
			applyList.addAll(owner.undoStack.evicted);
		}

		if (!owner.undoStack.isEmpty()) {
			applyList.addAll(owner.undoStack);
		}
		try {
			owner.bitmap = owner.gpuFilter.process(applyList, 1);
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
	        // Sent in finally, so SmearUpdateHandler always clears processing, even when rendering
	        // throws.
	        handler.sendEmptyMessage(0);
		}
	}
}

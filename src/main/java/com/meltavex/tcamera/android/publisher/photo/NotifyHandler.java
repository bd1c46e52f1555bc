/*
 * Passes processing events to the processor's listener on the thread whose Looper this handler was
 * built on. PhotoFilterProcessor builds it only on the main thread. A finish event passes
 * resultBitmap as it stands when the message is handled.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class NotifyHandler extends Handler {
	public static final int PROCESS_START = 0;
	public static final int PROCESS_FAILED = 1;
	public static final int PROCESS_FINISH = 2;

	final PhotoFilterProcessor processor;

	NotifyHandler(PhotoFilterProcessor processor) {
		this.processor = processor;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Log.d("PhotoFilterProcessor", "mNotifyHandler msg.what = " + msg.what);
		// Events that arrive before setListener, or after the listener is set to null, are
		// dropped.
		if (processor.listener == null) {
			Log.w("PhotoFilterProcessor", "mNotifyHandler mListener == null");
			return;
		}
		switch (msg.what) {
		case PROCESS_START:
			processor.listener.onProcessStarted();
			break;
		case PROCESS_FINISH:
			processor.listener.onPhotoProcessed(processor.resultBitmap);
			break;
		case PROCESS_FAILED:
			processor.listener.onProcessFailed();
			break;
		}
	}

}

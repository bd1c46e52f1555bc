/*
 * Renders the processor's current request on a background thread and stores the result, with
 * adjustments applied, in resultBitmap. It then records the filter and progress it rendered,
 * clears processing and posts to the handler. All of this works on the processor's package-private
 * fields.
 */
package com.meltavex.tcamera.android.publisher.photo;

class ProcessThread extends Thread {

	final PhotoFilterProcessor processor;

	ProcessThread(PhotoFilterProcessor processor) {
		this.processor = processor;
	}

	@Override
	public void run() {
		try {
			// The request fields are read when this line runs, so values that processPhoto changed
			// beforehand are the ones rendered.
			processor.resultBitmap = processor.filterPhoto(processor.originBitmap, processor.filterType, processor.progress,
					processor.darkCorner, processor.extraFlag);

			if (processor.resultBitmap != null) {
				if (processor.gpuImage.hasAdjustments()) {
					processor.resultBitmap = processor.applyFilterChain(processor.resultBitmap, processor.gpuImage);

				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			processor.lastFilterType = processor.filterType;
			processor.lastProgress = processor.progress;
			processor.processing = false;
			if (processor.notifyHandler != null)
				processor.notifyHandler.sendEmptyMessage(NotifyHandler.PROCESS_FAILED);
		}
		// Recording what was rendered lets processPhoto reuse resultBitmap when the next request
		// matches.
		processor.lastFilterType = processor.filterType;
		processor.lastProgress = processor.progress;
		processor.processing = false;

		if (processor.notifyHandler != null)
			processor.notifyHandler.sendEmptyMessage(NotifyHandler.PROCESS_FINISH);
	}
}

/*
 * Background thread that rebuilds the edited preview from state shared in a
 * PhotoToolsParamsComponent. It applies the selected filter if no filtered bitmap is cached yet.
 * It then either applies the adjustment params on top of the filtered bitmap (or the original) or
 * reuses one of those unchanged. The result is posted to the component's update callback through
 * the application handler. A final posted task always clears the component's processing flag,
 * hides the progress view and re-enables the confirm button.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.meltavex.filter.gpuimage.FilterMode;
import com.meltavex.tcamera.android.base.TCameraApplication;

class ParamsProcessThread extends Thread {

	final PhotoToolsParamsComponent component;

	ParamsProcessThread(PhotoToolsParamsComponent component) {
		super();
		this.component = component;
	}

	@Override
	public void run() {
		try {
			// The filter result is cached in component.filteredBitmap, so a later run reapplies
			// the filter only after that field is cleared; NORMAL leaves it null.
			if (component.filteredBitmap == null && component.filterType != FilterMode.NORMAL) {
				Log.d("ParamsComponent", "ProcessThread process filter");
				component.filteredBitmap = component.processor.applyFilter(component.originalBitmap, component.filterType, component.filterValue, component.imageWidth, component.imageHeight);
			}

			if (component.adjustParams.isChanged()) {
				Log.d("ParamsComponent", "ProcessThread process params");
				Bitmap data = component.originalBitmap;
				// A recycled filtered bitmap can't be drawn from, so params are then applied to
				// the original instead.
				if (component.filteredBitmap != null && !component.filteredBitmap.isRecycled()) {
					Log.d("ParamsComponent", "ProcessThread process params with filter");
					data = component.filteredBitmap;
				}
				// Declared final so the posted Runnable can capture it.
				final Bitmap processedBitmap = component.processor.applyParams(data, component.adjustParams);
				TCameraApplication.getHandler().post(new Runnable() {
					@Override
					public void run() {
						Log.d("ParamsComponent", "ProcessThread process params done changed");
						if (component.updateCallback != null) {
							component.updateCallback.onBitmapUpdated(processedBitmap);
						}
					}
				});
			} else {
				Log.d("ParamsComponent", "ProcessThread process params no change");
				if (component.filteredBitmap != null && !component.filteredBitmap.isRecycled()) {
					Log.d("ParamsComponent", "ProcessThread process params no change with filter");
					TCameraApplication.getHandler().post(new Runnable() {
						@Override
						public void run() {
							// Fields are read again when the task runs, not when it is posted, so
							// a bitmap cleared in between is not delivered.
							if (component.updateCallback != null && component.filteredBitmap != null) {
								component.updateCallback.onBitmapUpdated(component.filteredBitmap);
							}
						}
					});
				} else {
					Log.d("ParamsComponent", "ProcessThread process params no change with origin");
					TCameraApplication.getHandler().post(new Runnable() {
						@Override
						public void run() {
							if (component.updateCallback != null && component.originalBitmap != null) {
								component.updateCallback.onBitmapUpdated(component.originalBitmap);
							}
						}
					});
				}
			}
		} catch (Throwable e) {
			// Any Throwable, including OutOfMemoryError, is only logged, and the update callback
			// may then never be called, but the finally block still restores the UI.
			e.printStackTrace();
		} finally {
			Log.d("ParamsComponent", "ProcessThread finally");
			// Posted last, so on the same handler this reset runs after any update task posted
			// above.
			TCameraApplication.getHandler().post(new Runnable() {
				@Override
				public void run() {
					component.processing = false;
					if (component.progressView != null) {
						component.progressView.setVisibility(View.GONE);
					}
					if (component.confirmButton != null) {
						component.confirmButton.setEnabled(true);
					}
				}
			});
		}
	}

}

/*
 * Applies pinch gestures to a StampUtils view: each scale step multiplies its scale field by the
 * detector's factor, rebuilds its transform and notifies any callback of the zoom change, and the
 * gesture's end resets touchMode to 0.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.view.ScaleGestureDetector;
import com.meltavex.tcamera.android.utils.AppUtils;

class StampScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
   final StampUtils editView;

   StampScaleListener(StampUtils editView) {
      this.editView = editView;
   }

   @Override
   public boolean onScale(ScaleGestureDetector detector) {
      AppUtils.log((Object) "StampEditView", "SimpleOnScaleGestureListener onScale");
      // Factors compound across events, e.g. scale 1.0 with factors 1.1 then 1.2 gives 1.32.
      this.editView.scale = this.editView.scale * detector.getScaleFactor();
      this.editView.updateTransform();
      if(this.editView.callback != null) {
         this.editView.callback.onZoomChanged();
      }

      // Returning true consumes the step, so the next factor is measured from the current span
      // rather than accumulated.
      return true;
   }

   @Override
   public boolean onScaleBegin(ScaleGestureDetector detector) {
      AppUtils.log((Object) "StampEditView", "onScaleBegin");
      return super.onScaleBegin(detector);
   }

   @Override
   public void onScaleEnd(ScaleGestureDetector detector) {
      AppUtils.log((Object) "StampEditView", "onScaleEnd");
      this.editView.touchMode = 0;
      super.onScaleEnd(detector);
   }
}

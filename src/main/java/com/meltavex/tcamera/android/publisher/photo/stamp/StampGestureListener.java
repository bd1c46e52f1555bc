/*
 * Gesture listener bound to a StampUtils view that only logs double taps and confirmed single
 * taps, handing each result to the default listener.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.view.GestureDetector;
import android.view.MotionEvent;
import com.meltavex.tcamera.android.utils.AppUtils;

class StampGestureListener extends GestureDetector.SimpleOnGestureListener {
   final StampUtils editView;

   StampGestureListener(StampUtils editView) {
      this.editView = editView;
   }

   @Override
   public boolean onDoubleTap(MotionEvent event) {
      AppUtils.log((Object) "StampEditView", "onDoubleTap");
      // The default SimpleOnGestureListener returns false, so these taps are reported as not
      // consumed.
      return super.onDoubleTap(event);
   }

   @Override
   public boolean onDoubleTapEvent(MotionEvent event) {
      AppUtils.log((Object) "StampEditView", "onDoubleTapEvent");
      return super.onDoubleTapEvent(event);
   }

   @Override
   public boolean onSingleTapConfirmed(MotionEvent event) {
      AppUtils.log((Object) "StampEditView", "onSingleTapConfirmed");
      return super.onSingleTapConfirmed(event);
   }
}

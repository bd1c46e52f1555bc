/*
 * Declares the notifications a stamp editor sends: redraw, selection, layer and visibility changes
 * of a StampUtils view, edit start and end, deletion and zoom.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

public interface StampEditCallback {
   void refresh();

   void selectStamp(Stamp stamp);

   void setStampLayer(StampUtils view, int layer);

   void setStampVisible(StampUtils view, boolean visible);

   void onEditStart();

   void onEditEnd();

   void onStampDeleted();

   void onStampEditDelete(Stamp stamp);

   void onZoomChanged();
}

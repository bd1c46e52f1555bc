/*
 * Callbacks for the stages of one image load: start, progress, completion with the drawable and
 * whether it came from the memory cache, failure, and cancellation. isPaused lets the listener
 * report a paused state.
 */
package com.meltavex.tcamera.android.img.recycling;

import android.graphics.drawable.Drawable;

import com.meltavex.tcamera.android.img.recycling.view.RecyclingImageView;

public interface ImageLoadListener {

  void onLoadStart(String uri, RecyclingImageView view, ImageLoadOptions options);

  void onLoadProgress(int progress, int max);

  void onLoadComplete(String uri, RecyclingImageView view, ImageLoadOptions options, Drawable drawable, boolean memoryCache);

  void onLoadFailed(String uri, RecyclingImageView view, ImageLoadOptions options, ImageLoadError error);

  boolean isPaused();

  void onLoadCancelled(String uri, RecyclingImageView view, ImageLoadOptions options);
}

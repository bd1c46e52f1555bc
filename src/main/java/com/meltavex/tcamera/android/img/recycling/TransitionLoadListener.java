/*
 * Default listener that acts only on completion and failure. On completion it sets the loaded
 * drawable on the view, fading from the previous image when fadeIn is on and the result did not
 * come from the memory cache. On failure it shows or clears the error image. Start, progress and
 * cancel are ignored, and it never reports paused.
 */
package com.meltavex.tcamera.android.img.recycling;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;

import com.meltavex.tcamera.android.img.recycling.view.RecyclingImageView;

public class TransitionLoadListener implements ImageLoadListener {

  @Override
  public void onLoadStart(String uri, RecyclingImageView view, ImageLoadOptions options) {
  }

  @Override
  public void onLoadProgress(int progress, int max) {
  }

  @Override
  public void onLoadComplete(String uri, RecyclingImageView imageView, ImageLoadOptions options, Drawable drawable, boolean memoryCache) {
    if (imageView != null) {
      Drawable current = imageView.getDrawable();

      // 同一个drawable时不重新设置
      if (drawable == current) {
        return;
      }

      // Memory-cache hits skip the fade, so images already in the cache appear at once.
      if (options.fadeIn && !memoryCache) {
        // An empty view or a layered drawable is replaced by a plain ColorDrawable start layer;
        // since TransitionDrawable is a LayerDrawable, this stops an earlier fade from being
        // nested inside a new one.
        if (current == null || current instanceof LayerDrawable) {
          current = new ColorDrawable(android.R.color.transparent);
        }

        Drawable[] originals = new Drawable[] { current, drawable };
        imageView.setImageDrawable(new TransitionDrawable(originals));
        Drawable newCurrent = imageView.getDrawable();
        // The 150 ms fade starts only if the view's drawable is still a TransitionDrawable after
        // it has been set.
        if (newCurrent instanceof TransitionDrawable) {
          ((TransitionDrawable) newCurrent).startTransition(150);
        }
      } else {
        imageView.setImageDrawable(drawable);
      }
    }
  }

  @Override
  public void onLoadFailed(String uri, RecyclingImageView imageView, ImageLoadOptions options, ImageLoadError error) {
    if (imageView != null) {
      // A positive id shows the error resource through the options-aware setter, 0 clears the
      // view, and a negative value keeps the current image.
      if (options.errorResId > 0) {
        imageView.setImageResourceWithCallback(options, options.errorResId);
      } else if (options.errorResId == 0) {
        imageView.setImageBitmap(null);
      }
    }
  }

  @Override
  public boolean isPaused() {
    return false;
  }

  @Override
  public void onLoadCancelled(String uri, RecyclingImageView view, ImageLoadOptions options) {
  }
}

/*
 * Scroll listener that pauses image loading while a list is touched or flung and resumes it when
 * scrolling stops, then passes each event on to an optional wrapped listener. The two flags set at
 * construction decide which scroll states pause loading. Pausing and resuming go through static
 * calls on ImageLoaderFacade and ImageLoadTask, so they are not tied to the view passed in.
 */
package com.meltavex.tcamera.android.img;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.meltavex.tcamera.android.img.recycling.ImageLoadTask;
import com.meltavex.tcamera.android.view.ScrollAwareListView;

public class RecyclingScrollListener implements OnScrollListener {

  /**
   * Optional listener that receives every event after this class has handled it; it may be null or
   * replaced at any time.
   */
  private OnScrollListener delegate;

  private final boolean pauseOnTouch;
  private final boolean pauseOnFling;

  public RecyclingScrollListener(boolean pauseOnTouch, boolean pauseOnFling) {
    this(pauseOnTouch, pauseOnFling, null);
  }

  public RecyclingScrollListener(boolean pauseOnTouch, boolean pauseOnFling, OnScrollListener delegate) {
    this.pauseOnTouch = pauseOnTouch;
    this.pauseOnFling = pauseOnFling;
    this.delegate = delegate;
  }

  public OnScrollListener getDelegate() {
    return delegate;
  }

  public void setDelegate(OnScrollListener delegate) {
    this.delegate = delegate;
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    if (delegate != null) {
      delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    // A ScrollAwareListView also gets the scroll callback, after the delegate.
    if (view instanceof ScrollAwareListView) {
      ((ScrollAwareListView) view).onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    switch (scrollState) {
    // Idle resumes loading even when neither flag is set, so it also lifts a pause that began
    // elsewhere.
    case OnScrollListener.SCROLL_STATE_IDLE:
      ImageLoaderFacade.setPaused(false);
      ImageLoadTask.resumeAll();
      break;
    case OnScrollListener.SCROLL_STATE_FLING:
      if (pauseOnFling) {
        ImageLoaderFacade.setPaused(true);
        ImageLoadTask.pauseAll();
      }
      break;
    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
      if (pauseOnTouch) {
        ImageLoaderFacade.setPaused(true);
        ImageLoadTask.pauseAll();
      }
      break;
    }

    // The delegate learns of the state change only after pausing or resuming has been applied.
    if (this.delegate != null) {
      this.delegate.onScrollStateChanged(view, scrollState);
    }
  }
}

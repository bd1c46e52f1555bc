package com.meltavex.tcamera.android.publisher.photo;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.meltavex.tcamera.android.publisher.view.AbsHListView;
import com.meltavex.tcamera.android.publisher.view.HListScrollListener;
import com.meltavex.tcamera.android.utils.DensityUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;

class PhotoEditActivity$11
  implements HListScrollListener
{
  final PhotoEditActivity activity;

  PhotoEditActivity$11(PhotoEditActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onScrollStateChanged(AbsHListView view, int scrollState)
  {
  }

  @Override
  public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    int[] location = new int[2];
    if (firstVisibleItem == 0)
    {
      View v = view.getChildAt(0);
      if (v != null)
      {
        v.getLocationOnScreen(location);
        Log.i("HListScroll", "location[0] = " + location[0]);
        // Threshold is 5 - (75 + 2.5 - 30) = -42.5 dip: the small layout shows once the first
        // item's left edge has scrolled at least 42.5 dip off the left of the screen. Visibility 0
        // is VISIBLE and 8 is GONE.
        if (location[0] <= DensityUtils.dipToPx(5.0F) - (DensityUtils.dipToPx(75.0F) + DensityUtils.dipToPx(2.5F) - DensityUtils.dipToPx(30.0F)))
        {
          this.activity.stampLibLayout.setVisibility(0);
          this.activity.stampLibBigLayout.setVisibility(8);
          this.activity.stampLibSmallLayout.setVisibility(0);
        }
        else
        {
          this.activity.stampLibLayout.setVisibility(8);
        }
      }
    }
    else if (firstVisibleItem + visibleItemCount == totalItemCount)
    {
      view.getChildAt(view.getChildCount() - 1).getLocationOnScreen(location);
      // The list counts as at its end when the last child sits within 3 dip of shortSide - 85 dip.
      // The check on the big layout not being visible keeps the slide-in from restarting on every
      // scroll callback.
      if ((Math.abs(location[0] - (DeviceInfo.shortSide - DensityUtils.dipToPx(85.0F))) <= DensityUtils.dipToPx(3.0F)) && (this.activity.stampLibBigLayout.getVisibility() != 0))
      {
        // Slides in from 75 dip left to its resting place over 400 ms; fillAfter keeps the end
        // position.
        Animation animation = new TranslateAnimation(0 - DensityUtils.dipToPx(75.0F), DensityUtils.dipToPx(0.0F), 0.0F, 0.0F);
        animation.setDuration(400L);
        animation.setFillAfter(true);
        this.activity.stampLibLayout.setVisibility(0);
        this.activity.stampLibSmallLayout.setVisibility(8);
        this.activity.stampLibBigLayout.setVisibility(0);
        this.activity.stampLibBigLayout.clearAnimation();
        this.activity.stampLibBigLayout.startAnimation(animation);
      }
    }
    else
    {
      // Any scroll position between the two ends falls back to the small layout and stops a
      // running slide-in.
      this.activity.stampLibLayout.setVisibility(0);
      this.activity.stampLibBigLayout.clearAnimation();
      this.activity.stampLibBigLayout.setVisibility(8);
      this.activity.stampLibSmallLayout.setVisibility(0);
    }
  }
}

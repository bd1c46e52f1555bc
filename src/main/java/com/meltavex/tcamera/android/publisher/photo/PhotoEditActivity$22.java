package com.meltavex.tcamera.android.publisher.photo;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

class PhotoEditActivity$22
  implements View.OnTouchListener
{
  float totalMove;
  float lastRawX;
  float lastRawY;
  final PhotoEditActivity activity;
  int touchSlop;

  PhotoEditActivity$22(PhotoEditActivity activity)
  {
    this.activity = activity;
    this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
  }

  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    boolean handled = true;
    int action = event.getAction();
    // Action 0 is DOWN, 1 UP, 2 MOVE and 3 CANCEL. Only DOWN is consumed; all other actions return
    // false so the list still scrolls.
    if (action == 0)
    {
      this.lastRawX = ((int)event.getRawX());
      this.lastRawY = ((int)event.getRawY());
    }
    else
    {
      if ((action != 3) && (action != 1))
      {
        if (action == 2)
        {
          float dx = event.getRawX() - this.lastRawX;
          this.lastRawX = event.getRawX();
          float dy = event.getRawY() - this.lastRawY;
          this.lastRawY = event.getRawY();
          // 累计移动距离，超过触摸阈值后收起贴纸子列表
          if (this.totalMove < this.touchSlop)
            this.totalMove = (float)(this.totalMove + Math.sqrt(dx * dx + dy * dy));
          if (Math.abs(this.totalMove) >= this.touchSlop)
            this.activity.hideStampChildList();
        }
      }
      else
      {
        // UP and CANCEL reset the accumulated distance, so each gesture measures its own movement.
        this.totalMove = 0.0F;
        this.lastRawX = -1.0F;
        this.lastRawY = -1.0F;
      }
      handled = false;
    }
    return handled;
  }
}

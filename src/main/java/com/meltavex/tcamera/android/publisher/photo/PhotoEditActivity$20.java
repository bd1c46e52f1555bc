package com.meltavex.tcamera.android.publisher.photo;

import android.text.TextUtils;
import android.view.View;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.publisher.stampdownload.StampManager;
import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;
import com.meltavex.tcamera.android.publisher.view.AdapterListView;
import com.meltavex.tcamera.android.publisher.view.OnItemClickListener;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;

class PhotoEditActivity$20 implements OnItemClickListener
{
  final PhotoEditActivity activity;

  PhotoEditActivity$20(PhotoEditActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterListView listView, View view, int position, long id)
  {
    if (this.activity.isImageInvalid)
    {
      AppUtils.showToast(this.activity.getResources().getText(R.string.imageIsInvalid), true);
      return;
    }
    boolean flag = false;
    this.activity.hideKeyboard();
    // The flag is true only when a different item is tapped; tapping the same group again
    // collapses its child list.
    if (this.activity.selectedStampIndex != position)
    {
      this.activity.selectedStampIndex = position;
      flag = true;
    }
    Stamp stamp = this.activity.stampAdapter.getItemStamp(position);
    // The names STAMP_LIB and STAMP_OFTEN mark entries that are not stamps. A serverTime above 0
    // marks a group; anything else is applied as a single stamp.
    if ((!TextUtils.isEmpty(stamp.stampName)) && (stamp.stampName.equals("STAMP_LIB")))
      this.activity.openStampLibrary();
    else if ("STAMP_OFTEN".equals(stamp.stampName))
    {
      if (flag)
        this.activity.showDefaultStamps();
      else
        this.activity.hideStampChildList();
    }
    else if (stamp.serverTime > 0L)
    {
      if (flag)
        this.activity.openStampGroup(stamp);
      else
        this.activity.hideStampChildList();
    }
    else
    {
      this.activity.hideStampChildList();
      this.activity.stampAdapter.setSelectedStamp(stamp);
      this.activity.stampAdapter.notifyDataSetChanged();
      StampManager.dispatchStampAction(this.activity, stamp, this.activity);
    }
    if ((flag) && (view != null))
    {
      // Centers the tapped item: left - shortSide/2 + thumbWidth/2. For example, left 600,
      // shortSide 1080 and thumbWidth 120 give 600 - 540 + 60 = 120 px, scrolled over 300 ms.
      int i = view.getLeft() - DeviceInfo.shortSide / 2 + this.activity.thumbWidth / 2;
      this.activity.stampList.smoothScrollBy(i, 300, true);
    }
  }
}

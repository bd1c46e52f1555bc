package com.meltavex.tcamera.android.publisher.photo;

import android.view.View;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.publisher.stampdownload.StampManager;
import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;
import com.meltavex.tcamera.android.publisher.view.AdapterListView;
import com.meltavex.tcamera.android.publisher.view.OnItemClickListener;
import com.meltavex.tcamera.android.utils.AppUtils;

class PhotoEditActivity$21 implements OnItemClickListener
{
  final PhotoEditActivity activity;

  PhotoEditActivity$21(PhotoEditActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Taps on the child list apply the stamp directly. There is no selection tracking here, unlike
   * the group list.
   */
  @Override
  public void onItemClick(AdapterListView listView, View view, int position, long id)
  {
    if (this.activity.isImageInvalid)
    {
      AppUtils.showToast(this.activity.getResources().getText(R.string.imageIsInvalid), true);
      return;
    }
    this.activity.hideKeyboard();
    Stamp stamp = this.activity.stampChildAdapter.getItemStamp(position);
    StampManager.dispatchStampAction(this.activity, stamp, this.activity);
  }
}

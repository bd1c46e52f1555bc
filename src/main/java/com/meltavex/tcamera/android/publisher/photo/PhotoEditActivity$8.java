package com.meltavex.tcamera.android.publisher.photo;

import android.util.Log;
import android.view.View;

import com.meltavex.tcamera.android.publisher.view.AdapterListView;
import com.meltavex.tcamera.android.publisher.view.OnItemLongClickListener;

/**
 * Long press marks a photo thumbnail for deletion.
 */
class PhotoEditActivity$8
  implements OnItemLongClickListener
{
  final PhotoEditActivity activity;

  PhotoEditActivity$8(PhotoEditActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onItemLongClick(AdapterListView parent, View view, int position, long id)
  {
    Log.d("PhotoEditActivity", "mPhotoThumbListView onItemClick mCurIndex = " + this.activity.currentIndex + " position = " + position);
    // The trailing add slot can never be marked.
    if (position < this.activity.photoInfoList.size())
    {
      this.activity.thumbAdapter.setDeleteIndex(position);
      this.activity.thumbAdapter.notifyDataSetChanged();
    }
    // Always consumes the long press, even on the add slot.
    return true;
  }
}

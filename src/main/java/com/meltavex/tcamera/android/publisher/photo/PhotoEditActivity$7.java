package com.meltavex.tcamera.android.publisher.photo;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.meltavex.tcamera.android.gallery.GalleryActivity;
import com.meltavex.tcamera.android.publisher.view.AdapterListView;
import com.meltavex.tcamera.android.publisher.view.OnItemClickListener;

import java.util.ArrayList;

/**
 * Handles taps on the photo thumbnail strip, including the trailing slot past the last photo.
 */
class PhotoEditActivity$7
  implements OnItemClickListener
{
  final PhotoEditActivity activity;

  PhotoEditActivity$7(PhotoEditActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterListView parent, View view, int position, long id)
  {
    Log.d("PhotoEditActivity", "mPhotoThumbListView onItemClick mCurIndex = " + this.activity.currentIndex + " position = " + position);
    int deleteIndex;
    // Any position past the last photo opens the gallery to add more photos.
    if (position >= this.activity.photoInfoList.size())
    {
      Intent intent = new Intent(this.activity, GalleryActivity.class);
      intent.putExtra("request_code", 1003);
      intent.putExtra("upload_from", 25);
      // The gallery gets both the edited and the selected photos, so it can show them as already
      // chosen.
      ArrayList list = new ArrayList(this.activity.photoInfoList);
      list.addAll(this.activity.selectedPhotoInfoList);
      intent.putExtra("selected_photo_info_list", list);
      intent.putExtra("need_photo_effect", false);
      intent.putExtra("need_photo_tag", false);
      intent.putExtra("show_video", false);
      intent.putExtra("show_camera", true);
      // Caps further picks to the free slots, e.g. maxCount 9 with 4 photos gives 4... that is 9 -
      // 4 = 5.
      intent.putExtra("max_count", this.activity.maxCount - this.activity.photoInfoList.size());
      intent.putExtra("gallery_filter_mode", 2);
      this.activity.putFromExtra("gallery_pick_from", "photo_batch_edit");
      this.activity.startActivityForResult(intent, 1003);
      return;
    }
    if (this.activity.currentIndex != position)
    {
      PhotoEditActivity.access$6800(this.activity, position);
      deleteIndex = this.activity.thumbAdapter.getDeleteIndex();
      // Tapping the thumbnail marked for deletion switches photos but keeps panels open.
      if (position != deleteIndex)
        this.activity.hidePanels();
    }
  }
}

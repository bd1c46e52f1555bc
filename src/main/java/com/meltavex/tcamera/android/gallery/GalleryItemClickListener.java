/*
 * Decides what a tap on the photo grid means from GalleryActivity's state. With showCamera set,
 * cell 0 starts CameraActivity for a result, and every other position is shifted down by one
 * before indexing photoItems. Videos are exclusive: one video at most, never together with photos,
 * enforced through videoSelected and the size of photoList. In single-photo mode with nothing
 * chosen, a photo tap confirms at once; any other photo tap goes to the activity's onItemClicked.
 */
package com.meltavex.tcamera.android.gallery;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;

import com.meltavex.tcamera.android.base.ActivityTransition;
import com.meltavex.tcamera.android.base.TransitionStyle;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.publisher.camera.CameraActivity;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.util.ArrayList;

class GalleryItemClickListener implements AdapterView.OnItemClickListener {
    final GalleryActivity activity;
    GalleryItemClickListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        int realPosition = position;
        if (this.activity.showCamera) {
            // the first cell opens the camera
            if (realPosition == 0) {
                Intent intent = new Intent(this.activity, CameraActivity.class);
                // The shared intentBundle is changed in place before being copied into the intent.
                // show_video is true for filterMode 1, false for 2, and left as it was for any
                // other mode.
                this.activity.intentBundle.putBoolean("show_thumb", false);
                if (this.activity.filterMode == 2) {
                    this.activity.intentBundle.putBoolean("show_video", false);
                }
                if (this.activity.filterMode == 1) {
                    this.activity.intentBundle.putBoolean("show_video", true);
                }
                this.activity.intentBundle.putBoolean("form_h5", this.activity.formH5);
                intent.putExtras(this.activity.intentBundle);
                this.activity.startActivityForResult(intent, this.activity.requestCode);
                ActivityTransition.apply(this.activity, true, TransitionStyle.PUBLISHER_SHOW);
                return;
            }
            // For example, with the camera cell shown, grid position 5 reads photoItems index 4.
            realPosition = position - 1;
        }
        final PhotoItem item = (PhotoItem)this.activity.photoItems.get(realPosition);
        // While a video is selected, tapping that same video deselects it and clears all three
        // selection lists. Tapping another video or any photo only shows a toast.
        if (this.activity.videoSelected) {
            if (item.isVideo()) {
                if (!item.isSelected()) {
                    AppUtils.showToast("一次只能发布一条视频", false);
                } else {
                    final String imageId = String.valueOf(item.getImageId());
                    item.setSelected(false);
                    this.activity.videoSelected = false;
                    this.activity.selectedPaths.clear();
                    this.activity.selectedIds.clear();
                    this.activity.selectedVideos.clear();
                    if (this.activity.gridAdapter != null) {
                        this.activity.gridAdapter.notifyDataSetChanged();
                    }
                    // The count passed here is 0, since selectedVideos was just cleared.
                    this.activity.updateSelectedCount(this.activity.selectedVideos.size());

                }

            } else {
                AppUtils.showToast("照片和视频不能同时发布", false);
            }
        }else if (item.isVideo()) {
            // A video can be picked only when photoList is empty. The lists are cleared first so
            // the video becomes their only entry.
            if (this.activity.photoList.size() > 0) {
                AppUtils.showToast("照片和视频不能同时发布", false);
            } else {
                final String imageId = String.valueOf(item.getImageId());
                this.activity.selectedIds.clear();
                this.activity.selectedPaths.clear();
                this.activity.selectedVideos.clear();
                this.activity.selectedIds.add(imageId);
                this.activity.selectedPaths.add(item.getPath());
                // Video items must be ImageMetaInfo instances for this cast to succeed.
                this.activity.selectedVideos.add((ImageMetaInfo)item);
                item.setSelected(true);
                this.activity.videoSelected = true;
                if (this.activity.gridAdapter != null) {
                    this.activity.gridAdapter.notifyDataSetChanged();
                }
                this.activity.updateSelectedCount(this.activity.selectedVideos.size());
            }
        } else if (this.activity.photoList.size() == 0 && this.activity.isSinglePhoto) {
            // Builds a one-entry result carrying the id, the path, the description as tag, and the
            // pixel size, then confirms it directly instead of toggling grid selection.
            final ArrayList<PhotoInfoModel> photoInfoList = new ArrayList<PhotoInfoModel>();
            final PhotoItem photoItem =(PhotoItem)this.activity.photoItems.get(realPosition);
            photoInfoList.add(new PhotoInfoModel(String.valueOf(photoItem.getImageId()), photoItem.getPath()));
            photoInfoList.get(0).tag = photoItem.getDescription();
            // read only the image size
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
            // allocates no bitmap; both are -1 if the file cannot be decoded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoItem.getPath(), options);
            photoInfoList.get(0).width = options.outWidth;
            photoInfoList.get(0).height = options.outHeight;

            // confirmPending is raised before confirming; SelectionResultClickListener clears it
            // when it returns the result.
            this.activity.confirmPending.set(true);
            this.activity.confirmSelection(photoInfoList);

            if (this.activity.requestCode == 10015 && !AppUtils.isInvalid(this.activity.context)) {
            }
        } else {
            // The view's tag is the PhotoViewHolder that PhotoGridAdapter stored, passed along
            // with the camera-adjusted index.
            PhotoViewHolder holder = (PhotoViewHolder) view.getTag();
            this.activity.onItemClicked(holder, realPosition);
        }
    }

}

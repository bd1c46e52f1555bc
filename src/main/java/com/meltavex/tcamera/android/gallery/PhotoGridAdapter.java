/*
 * Binds GalleryActivity's photoItems to square cells of side itemWidth, showing selection with the
 * checkbox image and a shadow overlay. Photo selection is re-derived on each bind by finding the
 * item's id in activity.photoList, while video selection comes from the item's own flag.
 * Thumbnails load through activity.imageLoadController; an OutOfMemoryError there shows a toast
 * and finishes the activity. Checkbox taps report back to onItemClicked with the camera offset
 * removed.
 */
package com.meltavex.tcamera.android.gallery;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.img.BitmapUtils;
import com.meltavex.tcamera.android.img.recycling.view.RoundedImageView;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.utils.AppUtils;

/**
 * Grid of photos and videos; when showCamera is set, cell 0 is the camera button and every item
 * index is shifted by one.
 */
public class PhotoGridAdapter extends BaseAdapter {
    final GalleryActivity activity;
    private LayoutInflater inflater;

    public PhotoGridAdapter(GalleryActivity activity) {
        this.activity = activity;
        this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Returns null for the camera cell, so callers must not dereference the result at position 0
     * when showCamera is set. For example, position 3 maps to photoItems index 2.
     */
    public final PhotoItem getPhotoItem(int position) {
        if (this.activity.showCamera) {
            // the first cell is the camera button
            if (position == 0) {
                return null;
            }
            position--;
        }
        return (PhotoItem) this.activity.photoItems.get(position);
    }

    @Override
    public final int getCount() {
        // One extra cell holds the camera button.
        if (!this.activity.showCamera) return this.activity.photoItems.size();
        return this.activity.photoItems.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getPhotoItem(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup group) {
        final PhotoViewHolder holder;
        // A new cell inflates the layout once and stores all of its views in a PhotoViewHolder
        // kept as the tag.
        if (convertView == null) {
            holder = new PhotoViewHolder(this.activity);
            convertView = inflater.inflate(R.layout.v5_7_gallery_item, null);
            holder.thumbImage = (RoundedImageView) convertView.findViewById(R.id.thumbImage);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.itemCheckBox);
            holder.shadowImage = (ImageView) convertView.findViewById(R.id.shadowImage);
            holder.cameraButton = (ImageView) convertView.findViewById(R.id.gallery_camera_btn);
            holder.videoBottomMask = (RelativeLayout) convertView.findViewById(R.id.thumb_image_video_bottom_mask);
            holder.videoMask = (ImageView) convertView.findViewById(R.id.thumb_image_video_mask);
            holder.durationText = (TextView) convertView.findViewById(R.id.thumb_image_video_duration);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
            // thumbImage's id records the position the cell last showed. When a recycled cell
            // arrives for a different position, its old bitmap is cleared so it is not shown while
            // the new one loads.
            if(holder.thumbImage.getId() != position){
                AppUtils.log("getview   getId()=" + holder.thumbImage.getId() + ", position=" + position);
                holder.thumbImage.setImageBitmap(null);
            }
        }

        // The checkbox appears only in multi-select mode.
        if (!this.activity.isSinglePhoto) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {	
            holder.checkBox.setVisibility(View.GONE);
        }
        
        // The video mask starts hidden on each bind; it is then handed to
        // imageLoadController.display together with the thumbnail.
        holder.videoBottomMask.setVisibility(View.GONE);

        // A cell inflated with a null parent has no layout params until the grid attaches it, so
        // only attached cells are resized here. The thumbnail itself is resized below on every
        // bind.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) (convertView.getLayoutParams());
        if (layoutParams != null) {
            layoutParams.width = this.activity.itemWidth;
            layoutParams.height = this.activity.itemWidth;
            convertView.setLayoutParams(layoutParams);
        }

        // This cast requires the thumbnail's parent in the layout to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.thumbImage.getLayoutParams();
        params.width = this.activity.itemWidth;
        params.height = this.activity.itemWidth;
        holder.thumbImage.setLayoutParams(params);
        holder.cameraButton.setImageResource(R.drawable.gallery_icon_picture);
        // The camera cell returns early, so it never gets a checkbox listener, position ids or a
        // thumbnail.
        if (this.activity.showCamera && position == 0) {
            if (position == 0) {
                holder.cameraButton.setVisibility(View.VISIBLE);
                return convertView;
            } else {
                holder.cameraButton.setVisibility(View.GONE);
            }
        }else {
            holder.cameraButton.setVisibility(View.GONE);
        }

        // The listener is replaced on each bind so it captures the current position and holder;
        // with the camera shown, position 4 reports index 3.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Wyy_Publisher", "checkbox onclick");
                int realPosition = position;
                if (PhotoGridAdapter.this.activity.showCamera) {
                    realPosition -= 1;
                }
                PhotoGridAdapter.this.activity.onItemClicked(holder, realPosition);
            }
        });
        // These ids serve as position markers, read back when the cell is recycled and in the
        // failure paths below.
        holder.checkBox.setId(position);
        holder.thumbImage.setId(position);
        // Not null here, because the camera cell has already returned.
        final PhotoItem item = getPhotoItem(position);
        Log.d("gallery_getview", position + " " + item.isVideo() + " " + item.getDateTaken());
        if (item.isVideo()) {
            // The duration text comes from formatDuration of the item's start time and is set only
            // when that result is not null.
            if (this.activity.formatDuration((((ImageMetaInfo) item).getStartTime())) != null) {
                holder.durationText.setText(this.activity.formatDuration((((ImageMetaInfo) item).getStartTime())));
            }
            // A video without a path shows the default video image instead of loading.
            if (item.getPath() != null && !item.getPath().isEmpty()) {
                try {
                    this.activity.imageLoadController.display(item, holder.thumbImage, holder.videoBottomMask, false);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    AppUtils.logException(e);
                    AppUtils.showToast(this.activity.getString(R.string.publisher_read_failed_upload), false);
                    this.activity.finish();
                } catch (Exception exp) {
                    holder.videoBottomMask.setVisibility(View.GONE);
                    holder.thumbImage.setImageResource(R.drawable.chat_video_default_image);
                    exp.printStackTrace();
                    AppUtils.logException(exp);
                }
            } else {
                holder.videoBottomMask.setVisibility(View.GONE);
                holder.thumbImage.setImageResource(R.drawable.chat_video_default_image);
            }
            // A video's check state comes from its own selected flag, which
            // GalleryItemClickListener sets and clears.
            if (item.isSelected()) {
                holder.checkBox.setImageResource(R.drawable.publisher_checkbox_select);
                if (holder.shadowImage.getVisibility() == View.GONE) {
                    holder.shadowImage.setVisibility(View.VISIBLE);
                }
            } else {
                holder.checkBox.setImageResource(R.drawable.publisher_checkbox_default_select);
                if (holder.shadowImage.getVisibility() == View.VISIBLE) {
                    holder.shadowImage.setVisibility(View.GONE);
                }
            }
        } else {
            // An id of -1 means the item has no media id, so one is looked up by path. If that
            // also fails, the cell is blanked (only while it still shows this position) and
            // returned without check state or thumbnail. Otherwise the id is stored and the whole
            // grid is refreshed.
            if(item.getImageId() == -1){
                int imageId = ImageCompressor.getImageIdByPath(activity, item.getPath());
                if(imageId == -1){//查询不到
                    if(holder.thumbImage.getId() == position){
                        holder.checkBox.setId(-1);
                        holder.thumbImage.setImageBitmap(null);
                        AppUtils.log("getview   item.getId() == -1, path is " + item.getPath());
                    }
                    return convertView;
                }
                item.setImageId(imageId);
                activity.gridAdapter.notifyDataSetChanged();
            }
            // A photo counts as selected when its id is in photoList, and the item's own flag is
            // overwritten to match, so photoList decides photo selection.
            final int selectedIndex = BitmapUtils.indexOfId(String.valueOf(item.getImageId()), this.activity.photoList);
            if (selectedIndex >= 0) {
                item.setSelected(true);
            } else {
                item.setSelected(false);				
            }
            if (selectedIndex >= 0) {
                holder.checkBox.setImageResource(R.drawable.publisher_checkbox_select);
                if (holder.shadowImage.getVisibility() == View.GONE) {
                    holder.shadowImage.setVisibility(View.VISIBLE);
                }
                // Single-photo mode records the grid position, camera offset included, in
                // selectedGroupIndex. Multi-select mode copies the item's description into the
                // matching photoList entry's tag.
                if (this.activity.isSinglePhoto) {
                    this.activity.selectedGroupIndex = position;
                } else if (selectedIndex >= 0) {
                    // edit tag
                    ((PhotoInfoModel) this.activity.photoList.get(selectedIndex)).tag = item.getDescription();
                }
            } else {
                holder.checkBox.setImageResource(R.drawable.publisher_checkbox_default_select);
                if (holder.shadowImage.getVisibility() == View.VISIBLE) {
                    holder.shadowImage.setVisibility(View.GONE);
                }
            }
            // The last argument to display is false for selected photos and true for unselected
            // ones; videos above always pass false.
            try {
                if (selectedIndex >= 0) {
                    // edit tag
                    ((PhotoInfoModel) this.activity.photoList.get(selectedIndex)).tag = item.getDescription();
                    this.activity.imageLoadController.display(item, holder.thumbImage, holder.videoBottomMask, false);
                } else {
                    this.activity.imageLoadController.display(item, holder.thumbImage, holder.videoBottomMask, true);
                }
            } catch (OutOfMemoryError e) {
                // Running out of memory while loading a thumbnail ends the gallery after a toast.
                e.printStackTrace();
                AppUtils.logException(e);
                AppUtils.showToast(this.activity.getString(R.string.publisher_read_failed_upload), false);
                this.activity.finish();
            } catch (Exception e) {
                // Any other load failure blanks the cell only if its thumbnail still carries this
                // position, leaving a cell already rebound to another item untouched.
                e.printStackTrace();
                AppUtils.logException(e);
                if(holder.thumbImage.getId() == position){
                        holder.checkBox.setId(-1);
                        holder.thumbImage.setImageBitmap(null);
                        AppUtils.log("refresh view reason: return from publisher1 and exception, item.getId() == -1, path is " + item.getPath());
                }
                Log.d("Gallery", "refresh view reason: return from publisher1 and exception");
            }
        }
        return convertView;

    }

}

/*
 * Shows the photos being edited as a row of thumbnails, with one extra add cell at the end while
 * fewer than maxCount photos are present. The cell at selectedPosition shows a selection overlay
 * and a prompt. The cell at deleteIndex shows a delete button whose clicks reach the Handler from
 * setHandler as messages: what 2 when at most one photo is left, otherwise what 3 with arg1
 * holding the position. Thumbnails load from each photo's originalPath at 50 dp square in low
 * quality.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.img.recycling.ImageLoadOptions;
import com.meltavex.tcamera.android.img.recycling.ImageSource;
import com.meltavex.tcamera.android.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoEditThumbAdapter extends BaseAdapter {

    Handler handler;

    private Context context;

    private int thumbSize;

    private int selectedPosition;

    private int maxCount = 9;

    public List  items = new ArrayList();

    private boolean pending = false;

    /**
     * -5 never matches a position, so no delete button shows until setDeleteIndex is called.
     */
    private int deleteIndex = -5;

    public PhotoEditThumbAdapter(Context context) {
        this.context = context;
        thumbSize = DisplayUtils.dipToPx(50);
    }

    public void clearDeleteIndex() {
        this.deleteIndex = -5;
    }

    public void setDeleteIndex(int deleteIndex) {
        this.deleteIndex = deleteIndex;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * A null list keeps the current items but still refreshes the views.
     */
    public void setItems(List photoInfos) {
        if (photoInfos != null) {
            items.clear();
            items.addAll(photoInfos);
        }
        notifyDataSetChanged();
    }

    public int getDeleteIndex() {
        return deleteIndex;
    }

    public void setSelectedPosition(int selectedPosition) {
        // The position equal to items.size() is the add cell, which never becomes selected.
        if (selectedPosition != items.size()) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public PhotoInfoModel getPhotoInfo(int pos) {
        // Positions past the photo list return null, which getView draws as the add cell.
        return pos < items.size() ? ((PhotoInfoModel) items.get(pos)) : null;
    }

    @Override
    public int getCount() {
        int size = items.size();
        // Five photos with maxCount 9 give 6 cells; nine photos give 9, with no add cell.
        size = size < maxCount ? size + 1 : size;
        return size;
    }

    @Override
    public Object getItem(int i) {
        return getPhotoInfo(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ThumbViewHolder holder;
        if (view == null) {
            holder = new ThumbViewHolder(this);
            view = LayoutInflater.from(context).inflate(R.layout.photo_edit_thumb_list_item_layout, null);
            holder.image = (AutoAttachRecyclingImageView) view.findViewById(R.id.photo_edit_thumb_image);
            holder.selectedView = view.findViewById(R.id.photo_edit_thumb_selected);
            holder.addView = (ImageView) view.findViewById(R.id.photo_edit_thumb_add);
            holder.promptView = (ImageView) view.findViewById(R.id.select_prompt);
            holder.deleteView = (ImageView) view.findViewById(R.id.photo_edit_thumb_delete);
            view.setTag(holder);
        } else {
            holder = (ThumbViewHolder) view.getTag();
        }

        PhotoInfoModel photoInfoModel = getPhotoInfo(i);

        if (photoInfoModel == null) {
            holder.addView.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
            holder.selectedView.setVisibility(View.GONE);
            holder.promptView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.GONE);

        } else {

            if (deleteIndex == i) {
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }

            holder.addView.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);

            // Clearing the drawable first stops a recycled cell from showing the previous photo
            // while the new one loads.
            holder.image.setImageDrawable(null);

            if (selectedPosition == i) {
                holder.selectedView.setVisibility(View.VISIBLE);
                holder.promptView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
                holder.promptView.setVisibility(View.GONE);
            }
            ImageLoadOptions options = ImageLoadOptions.create();
            options.setSize(thumbSize, thumbSize);
            options.lowQuality = true;

            String path = photoInfoModel.originalPath;

            holder.image.loadImage(ImageSource.FILE.wrap(path), options, null);
        }

        // A new listener is set on every bind, so a recycled cell reports its current position.
        // The handler must be set before any delete button can be clicked.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(items.size() <=1){
                	Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }else{
	                Message message = new Message();
	                message.what = 3;
	                message.arg1 = i;
	                handler.sendMessage(message);
                }
            }
        });

        return view;
    }

}

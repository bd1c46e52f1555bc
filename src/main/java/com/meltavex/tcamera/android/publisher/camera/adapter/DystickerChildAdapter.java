/*
 * Feeds a list of sticker cells from the adapter's own copy of a sticker list, with one position
 * marked as selected. Callers push data with setStickers and the highlight with setSelectedIndex,
 * and each call runs notifyDataSetChanged so the view redraws. getView inflates a cell once and
 * caches its views in a ChildViewHolder stored as the view's tag. On every call it rebinds the
 * image, download-state icons and badges through bindItemState, then picks the cell background.
 */
package com.meltavex.tcamera.android.publisher.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.img.recycling.view.RoundedImageView;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;

import java.util.ArrayList;
import java.util.List;

public class DystickerChildAdapter extends BaseAdapter {
    /**
     * Position drawn with the selected background. It starts at 0, so the first item is
     * highlighted until told otherwise. It is not range-checked, so an out-of-range value simply
     * highlights nothing.
     */
    private int selectedIndex = 0;
    private Context context;
    /**
     * Raw list of DystickerChirdInfo owned by the adapter. It stays null until the first
     * setStickers call, and until then getCount reports 0.
     */
    private List stickers;

    public DystickerChildAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedIndex(int index){
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    /**
     * Copies the entries into the adapter's own list instead of keeping the caller's list, so
     * later edits to the passed list do not show until the next call. A null argument throws from
     * addAll.
     */
    public void setStickers(List list){
        if (stickers != null) {
            stickers.clear();
            stickers.addAll(list);
        }else{
            stickers = new ArrayList();
            stickers.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stickers != null ? stickers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the current list.
        return stickers != null ? stickers.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setStickers calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ChildViewHolder(this);
            // Inflated without a parent, so layout params declared on the item's root element are
            // not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.camera_dysticker_chird_item, null);
            viewHolder.image = (RoundedImageView) convertView.findViewById(R.id.camera_dysticker_group_img);
            viewHolder.downloadIcon = (ImageView) convertView.findViewById(R.id.img_download);
            viewHolder.newIcon = (ImageView) convertView.findViewById(R.id.img_new);
            viewHolder.downloadingLayout = (RelativeLayout) convertView.findViewById(R.id.stamp_downloading_layout);
            viewHolder.downloadingIcon = (ImageView) convertView.findViewById(R.id.stamp_downloading);
            viewHolder.downloadAllIcon = (ImageView) convertView.findViewById(R.id.download_all);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        // Binding runs on every call, for both new and recycled cells, so each visibility set in
        // bindItemState must cover every branch or the previous item's state carries over.
        DystickerChirdInfo info = (DystickerChirdInfo) stickers.get(position);
        bindItemState(viewHolder, info);
        // Example: with selectedIndex 0 and item 0 fully downloaded, this first branch wins and
        // the cell gets the sticker-card background rather than the selected one. setSelected is
        // not called in this branch.
        if (position == 0 && info.allDownloaded) {
            viewHolder.image.setBackgroundResource(R.drawable.card_detail_sticker_bg);
        } else if (position == selectedIndex) {
            convertView.setSelected(true);
            viewHolder.image
                    .setBackgroundResource(R.drawable.stamp_group_item_bg_selected);
        }else {
            convertView.setSelected(false);
            viewHolder.image.setBackgroundResource(R.drawable.stamp_group_item_bg);
        }
        return convertView;
    }

    /**
     * Does nothing when either argument is null.
     */
    private void bindItemState(ChildViewHolder viewHolder, DystickerChirdInfo info) {
        if (viewHolder != null && info != null) {
            viewHolder.image.loadUri(info.tinyUrl);
            // downloadState: 1 not downloaded, 2 downloading, 3 downloaded
            if (info.downloadState == 1) {
                viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                // A recycled cell may still be running a rotation started for another item, so the
                // rotation is cleared before the icon is hidden.
                viewHolder.downloadingIcon.clearAnimation();
                viewHolder.downloadingIcon.setVisibility(View.GONE);
                viewHolder.downloadingLayout.setVisibility(View.GONE);
            } else if (info.downloadState == 3) {
                viewHolder.downloadIcon.setVisibility(View.GONE);
                viewHolder.downloadingIcon.clearAnimation();
                viewHolder.downloadingIcon.setVisibility(View.GONE);
                viewHolder.downloadingLayout.setVisibility(View.GONE);
            } else if (info.downloadState == 2) {
                viewHolder.downloadIcon.setVisibility(View.GONE);
                viewHolder.downloadingLayout.setVisibility(View.VISIBLE);
                viewHolder.downloadingIcon.setVisibility(View.VISIBLE);
                // Spins the icon about its own centre at one turn per 500 ms, repeated. Each bind
                // starts a fresh animation, which replaces any earlier one on the view.
                RotateAnimation ra = new RotateAnimation(0,360, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                ra.setDuration(500);
                ra.setRepeatCount(Integer.MAX_VALUE);
                ra.setRepeatMode(-1);
                viewHolder.downloadingIcon.startAnimation(ra);
            }
            if (info.newChart) {
                viewHolder.newIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.newIcon.setVisibility(View.GONE);
            }
            // Runs after the state and badge blocks, so a fully downloaded item always ends with
            // the download and new icons hidden, whatever those blocks set. The downloading layout
            // is left as the state block set it.
            if (info.allDownloaded) {
                viewHolder.downloadAllIcon.setVisibility(View.VISIBLE);
                viewHolder.downloadIcon.setVisibility(View.GONE);
                viewHolder.newIcon.setVisibility(View.GONE);
            } else {
                viewHolder.downloadAllIcon.setVisibility(View.GONE);
            }

        }
    }
}

/*
 * Feeds the strip of sticker groups from the adapter's own copy of a group list, highlighting one
 * position. setGroups and setSelectedIndex replace the data or the selection and call
 * notifyDataSetChanged. getView inflates a cell once and keeps its image view in a GroupViewHolder
 * tag. It then binds the group icon and chooses the selected or the normal background.
 */
package com.meltavex.tcamera.android.publisher.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.img.recycling.view.RoundedImageView;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerGroupInfo;

import java.util.ArrayList;
import java.util.List;

public class DystickerGroupAdapter extends BaseAdapter {
    /**
     * Starts at 0, so the first group is highlighted until a caller changes it.
     */
    private int selectedIndex = 0;
    private Context context;
    private List groups;

    public DystickerGroupAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedIndex(int index){
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    /**
     * Copies the entries rather than keeping the caller's list. A null argument throws from
     * addAll.
     */
    public void setGroups(List list){
        if (groups != null) {
            groups.clear();
            groups.addAll(list);
        }else{
            groups = new ArrayList();
            groups.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the current list.
        return groups != null ? groups.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new GroupViewHolder(this);
            convertView = LayoutInflater.from(context).inflate(R.layout.camera_dysticker_group_item, null);
            viewHolder.image = (RoundedImageView) convertView.findViewById(R.id.camera_dysticker_group_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        DystickerGroupInfo info = (DystickerGroupInfo) groups.get(position);
        bindGroupItem(viewHolder, info);
        // Both branches set the selected flag and the background, so a recycled cell never keeps a
        // previous group's highlight.
        if (position == selectedIndex) {
            convertView.setSelected(true);
            viewHolder.image
                    .setBackgroundResource(R.drawable.stamp_group_item_bg_selected);
        }else {
            convertView.setSelected(false);
            viewHolder.image.setBackgroundResource(R.drawable.stamp_group_item_bg);
        }
        return convertView;
    }

    private void bindGroupItem(GroupViewHolder viewHolder, DystickerGroupInfo info) {
        if (viewHolder != null && info != null) {
            // TYPE_RECENT shows the bundled recent icon. Every other type, including TYPE_NONE,
            // loads thumbnailUrl.
            if (info.type == DystickerGroupInfo.TYPE_RECENT) {
                viewHolder.image.setImageResource(R.drawable.camera_recently_icon);
            }else{
                viewHolder.image.loadUri(info.thumbnailUrl);
            }
        }
    }
}

/*
 * Renders StampCategoryFragment's groups as rows with a name, a stamp count and up to four preview
 * thumbnails. It keeps no list of its own. Count, items and each group's stamps are read straight
 * from the fragment's groups and groupStamps, so the fragment must notify after changing them. The
 * image strip is sized once, in the constructor, to the screen's short side minus two margins,
 * with a height of a quarter of that width.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.tcamera.android.utils.DeviceInfo;

import java.util.List;

class StampGroupAdapter extends BaseAdapter {
    /**
     * Scratch reference to the stamps of the row being bound. It is overwritten on every getView.
     */
    private List currentStamps;
    private FrameLayout.LayoutParams layoutParams;
    final StampCategoryFragment fragment;

    public StampGroupAdapter(StampCategoryFragment fragment) {
        this.fragment = fragment;
        // For example, a short side of 1080 px with margins of 30 and 30 gives a width of 1020 and
        // a strip height of 255.
        int width = (DeviceInfo.shortSide -
                this.fragment.getResources().getDimensionPixelSize(R.dimen.stamp_theme_left_margin) -
                this.fragment.getResources().getDimensionPixelSize(R.dimen.stamp_theme_right_margin));
        this.layoutParams = new FrameLayout.LayoutParams(width, width / 4);
    }

    public StampGroupInfo getGroup(int position) {
        return (StampGroupInfo)fragment.groups.get(position);
    }

    @Override
    public int getCount() {
        return fragment.groups.size();
    }

    @Override
    public Object getItem(int position) {
        return getGroup(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StampGroupViewHolder holder;
        if (convertView == null) {
            holder = new StampGroupViewHolder();
            convertView = View.inflate(fragment.hostActivity, R.layout.stamp_category_item, null);
            holder.nameView = (TextView)convertView.findViewById(R.id.group_name_tv);
            holder.countView = (TextView)convertView.findViewById(R.id.group_count_tv);
            holder.imageLayout = (LinearLayout)convertView.findViewById(R.id.img_ll);
            holder.image1 = (AutoAttachRecyclingImageView) convertView.findViewById(R.id.iv1);
            holder.image2 = (AutoAttachRecyclingImageView)convertView.findViewById(R.id.iv2);
            holder.image3 = (AutoAttachRecyclingImageView)convertView.findViewById(R.id.iv3);
            holder.image4 = (AutoAttachRecyclingImageView)convertView.findViewById(R.id.iv4);
            holder.statusIcon = (ImageView)convertView.findViewById(R.id.down_status_iv);
            holder.useView = (TextView)convertView.findViewById(R.id.use_tv);
            holder.imageLayout.setLayoutParams(layoutParams);
            convertView.setTag(holder);
            // Records the bound position so a recycled view can tell whether its images belong to
            // another group.
            convertView.setId(position);
        } else {
            holder = (StampGroupViewHolder)convertView.getTag();
            // When reused for a different group, all four thumbnails are blanked and the id is
            // updated. When reused for the same position, the images are kept.
            if (position != convertView.getId()) {
                holder.image1.setImageBitmap(null);
                holder.image2.setImageBitmap(null);
                holder.image3.setImageBitmap(null);
                holder.image4.setImageBitmap(null);
                convertView.setId(position);
            }
        }
        StampGroupInfo group = getGroup(position);
        // Null when the group has no entry in the map, and then no thumbnail is loaded.
        currentStamps = (List)fragment.groupStamps.get(group);
        holder.nameView.setText(group.groupName);
        holder.countView.setText(String.format(fragment.getString(R.string.group_stamp_count), group.stampCount));
        // Show at most the first four stamps of the group
        if (currentStamps != null && currentStamps.size() > 4)
            currentStamps = currentStamps.subList(0, 4);
        // Cases fall through deliberately, so a size n loads images n down to 1. For example, size
        // 2 fills image2 and then image1, while 0 or null touches none.
        switch (currentStamps == null ? 0 : currentStamps.size()) {
        case 4:
            holder.image4.setVisibility(View.VISIBLE);
            holder.image4.loadUri(((Stamp) currentStamps.get(3)).tinyUrl);
        case 3:
            holder.image3.setVisibility(View.VISIBLE);
            holder.image3.loadUri(((Stamp) currentStamps.get(2)).tinyUrl);
        case 2:
            holder.image2.setVisibility(View.VISIBLE);
            holder.image2.loadUri(((Stamp) currentStamps.get(1)).tinyUrl);
        case 1:
            holder.image1.setVisibility(View.VISIBLE);
            holder.image1.loadUri(((Stamp) currentStamps.get(0)).tinyUrl);
        default:
            break;

        }
        return convertView;
    }
}

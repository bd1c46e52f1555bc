/*
 * Backs a list of stamp thumbnails for one group, with one image row per stamp loading that
 * stamp's tinyUrl. setStamps records the group id and replaces the list, while clear empties it.
 * Both notify observers so the list redraws.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.img.recycling.view.AutoAttachRecyclingImageView;

import java.util.ArrayList;
import java.util.List;

public class StampChildAdapter extends BaseAdapter {
    public long groupId;
    private List stamps;
    private Context context;

    public StampChildAdapter(Context context) {
        this.stamps = new ArrayList();
        this.context = context;
    }

    public Stamp getStamp(int index) {
        return (Stamp)this.stamps.get(index);
    }

    public void clear() {
        this.stamps.clear();
        this.notifyDataSetChanged();
    }

    /**
     * With null stamps only groupId changes: the old list stays and observers are not notified.
     */
    public void setStamps(long groupId, List stamps) {
        this.groupId = groupId;
        if (stamps != null) {
            this.stamps.clear();
            this.stamps.addAll(stamps);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return stamps.size();
    }

    @Override
    public Object getItem(int position) {
        return getStamp(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StampChildViewHolder holder;
        if (convertView == null) {
            holder = new StampChildViewHolder(this);
            convertView = View.inflate(context, R.layout.photo_edit_stamp_child_list_item, null);
            holder.image = (AutoAttachRecyclingImageView)convertView.findViewById(R.id.photo_edit_stamp_child_image);
            convertView.setTag(holder);
        } else {
            holder = (StampChildViewHolder)convertView.getTag();
        }
        Stamp stamp = getStamp(position);
        // Clearing first keeps a recycled row from showing the previous stamp while the new image
        // loads.
        holder.image.setImageDrawable(null);
        holder.image.loadUri(stamp.tinyUrl);
        return convertView;
    }
}

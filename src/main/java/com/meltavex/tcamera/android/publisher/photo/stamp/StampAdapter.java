/*
 * Supplies grid or list rows for stamps, choosing one of four layouts per row from the stamp's
 * name and server time. setStamps replaces the contents and notifies observers.
 * notifyDataSetChanged is redirected to a parent adapter when one is set, so a containing adapter
 * redraws instead of this one. setSelectedStamp records the current stamp, and getView uses it to
 * show a cover on the selected row for types 1 and 3. Types 1 and 2 also get a badge and a
 * thumbnail loaded from the stamp's tinyUrl.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.tcamera.android.publisher.stampdownload.StampManager;

import java.util.ArrayList;
import java.util.List;

public class StampAdapter extends BaseAdapter{
    private Stamp selectedStamp;
    private ArrayList stamps;
    private BaseFragmentActivity activity;
    /**
     * Becomes true whenever setSelectedStamp receives a stamp not equal to the current one,
     * including the first call when nothing was selected yet.
     */
    private boolean selectionChanged;
    /**
     * When non-null, data-change notifications go to this adapter instead of to this adapter's own
     * observers.
     */
    private BaseAdapter parentAdapter;

    public StampAdapter(BaseFragmentActivity activity) {
        this.stamps = new ArrayList();
        this.selectionChanged = false;
        this.activity = activity;
    }

    public Stamp getStamp(int index) {
        return (Stamp)this.stamps.get(index);
    }

    public void setParentAdapter(BaseAdapter adapter) {
        this.parentAdapter = adapter;
    }

    public void setSelectedStamp(Stamp stamp) {
        // A null current selection always counts as a change, so setSelectedStamp(null) twice in a
        // row still reports true.
        if (this.selectedStamp != null && this.selectedStamp.equals(stamp))
            this.selectionChanged = false;
        else
            this.selectionChanged = true;
        this.selectedStamp = stamp;
    }

    public void setStamps(List stamps) {
        // The old list is cleared first, so passing null leaves the adapter empty rather than
        // unchanged.
        this.stamps.clear();
        if (stamps != null)
            this.stamps.addAll(stamps);
        this.notifyDataSetChanged();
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
        return position;
    }

    /**
     * Maps "STAMP_LIB" to 0, "STAMP_OFTEN" to 3, a stamp with nonzero serverTime to 1 and anything
     * else to 2. Every result must stay below getViewTypeCount (4).
     */
    public int getItemViewType(int position) {
        Stamp stamp = (Stamp)stamps.get(position);
        if ("STAMP_LIB".equals(stamp.stampName))
            return 0;
        else if ("STAMP_OFTEN".equals(stamp.stampName))
            return 3;
        else if (stamp.serverTime != 0)
            return 1;
        else
            return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StampViewHolder holder;
        int type = getItemViewType(position);
        // Which holder fields are filled depends on type: none for 0, only cover for 3, image and
        // icon for 2, and all three for 1. Later code reads only the fields its type filled.
        if (convertView == null) {
            holder = new StampViewHolder(this);
            switch (type) {
                case 0:
                    convertView = View.inflate(activity, R.layout.photo_edit_lib_stamp_item, null);
                    break;
                case 1:
                    convertView = View.inflate(activity, R.layout.photo_edit_group_stamp_item, null);
                    holder.cover = convertView.findViewById(R.id.group_cover);
                    holder.stampImage = (AutoAttachRecyclingImageView)convertView.findViewById(R.id.group_stamp_iv);
                    holder.stampIcon = (ImageView)convertView.findViewById(R.id.group_stamp_ic);
                    break;
                case 2:
                    convertView = View.inflate(activity, R.layout.photo_edit_single_stamp_item, null);
                    holder.stampImage = (AutoAttachRecyclingImageView)convertView.findViewById(R.id.single_stamp_iv);
                    holder.stampIcon = (ImageView)convertView.findViewById(R.id.single_stamp_ic);
                    break;
                case 3:
                    convertView = View.inflate(activity, R.layout.photo_edit_often_stamp_item, null);
                    holder.cover = convertView.findViewById(R.id.often_cover);
                    break;
            }

            convertView.setTag(holder);
            // Remembers the row the view was inflated for, so a recycled view can tell whether it
            // is being reused for another position.
            convertView.setId(position);
        } else {
            holder = (StampViewHolder)convertView.getTag();
            // Only types 1 and 2 have a stampImage. Clearing it keeps the previous row's bitmap
            // from showing while the new thumbnail loads.
            if (type != 0 && type != 3 && position != convertView.getId())
                holder.stampImage.setImageBitmap(null);
        }

        Stamp s = (Stamp)stamps.get(position);
        // Library rows (type 0) get no binding. For the others, the cover is shown only on the
        // selected stamp, and only types 1 and 3 have one.
        if (type != 0) {
            if (!s.equals(selectedStamp)) {
                if (type == 3 || type == 1)
                    holder.cover.setVisibility(View.GONE);
            } else if (type == 3 || type == 1)
                holder.cover.setVisibility(View.VISIBLE);
            if (type != 3) {
                StampManager.setStampBadge(s, holder.stampIcon);
                holder.stampImage.loadUri(s.tinyUrl);
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Overridden so setStamps and any other caller refresh the parent list when this adapter is
     * nested inside one.
     */
    public void notifyDataSetChanged() {
        if (this.parentAdapter != null)
            this.parentAdapter.notifyDataSetChanged();
        else
            super.notifyDataSetChanged();
    }
}

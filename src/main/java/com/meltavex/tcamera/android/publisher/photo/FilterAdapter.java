/*
 * Feeds a list of filter entries (ComboEffect items) to a list view and highlights the entry at
 * selectedIndex with selected text and background colors, plus an extra overlay for random
 * filters. Callers load entries with setFilterItems, which also picks the selected position by
 * matching a FilterMode, and move the selection with setSelectedIndex. Every change goes through
 * notifyDataSetChanged, which notifies an outer adapter instead whenever one has been set. A
 * scaled bitmap of the photo at path is decoded on construction and again on setPath, then handed
 * to thumbLoader.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.filter.gpuimage.FilterMode;
import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.publisher.ComboEffect;
import com.meltavex.tcamera.android.publisher.stampdownload.BitmapCache;
import com.meltavex.tcamera.android.publisher.stampdownload.StampBitmapUtil;
import com.meltavex.tcamera.android.utils.DeviceInfo;

import java.util.ArrayList;

public class FilterAdapter extends BaseAdapter {
    private Context context;
    /**
     * -1 means nothing is selected; getItemViewType and setSelectedIndex treat it as a special
     * case.
     */
    private int selectedIndex = -1;
    private ArrayList filterItems = new ArrayList();
    /**
     * When set, this adapter's change notifications go to it instead of to this adapter's own
     * observers.
     */
    private BaseAdapter outerAdapter;
    private LayoutInflater inflater;

    private BitmapCache thumbLoader;

    private String path = null;
    private Bitmap thumbBitmap;

    /**
     * True after setSelectedIndex unless the same non-negative index was chosen again.
     */
    private boolean changed = false;

    private String logTag = "yunyunyun";

    public FilterAdapter(Context context, final String path) {
        this.context = context;
        this.path = path;

        // The size argument is DeviceInfo.shortSide / 5, so a shortSide of 1080 gives 216.
        thumbBitmap = StampBitmapUtil.decodeScaledBitmap(path, DeviceInfo.shortSide / 5, null);

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Built around the bitmap decoded above; setPath later gives it a new bitmap through
        // setBitmap.
        thumbLoader = new BitmapCache(thumbBitmap) {
        };
    }

    /**
     * Reads the holder that getView stored as the view's tag, so the view must come from getView.
     */
    private void bindView(View view, ComboEffect item, int position) {
        FilterViewHolder holder = (FilterViewHolder) view.getTag();
        if (position == selectedIndex) {
            view.setSelected(true);
            holder.label.setTextColor(TCameraApplication.getAppContext().getResources().getColor(R.color.gallery_photo_fliter_text_selected));
            holder.label.setBackgroundColor(TCameraApplication.getAppContext().getResources().getColor(R.color.gallery_photo_fliter_bg_selected));
            // The overlay shows only when the selected item is a random filter.
            if (item != null && item.filterIsRandom) {
                holder.selectedBackground.setVisibility(View.VISIBLE);
            } else {
                holder.selectedBackground.setVisibility(View.GONE);
            }
        } else {
            // The unselected branch makes the label visible again and hides the overlay, so a
            // recycled view does not keep a look it had while selected.
            view.setSelected(false);
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setTextColor(TCameraApplication.getAppContext().getResources().getColor(R.color.gallery_photo_fliter_text));
            holder.label.setBackgroundColor(TCameraApplication.getAppContext().getResources().getColor(R.color.gallery_photo_fliter_bg));
            holder.selectedBackground.setVisibility(View.GONE);
        }

        holder.label.setText(item.filterName);

        // A resource id of 0 or less leaves the image view as it was.
        if(item.filterDrawableResId > 0){
        	Drawable drawable = context.getResources().getDrawable(item.filterDrawableResId);
        	holder.image.setImageDrawable(drawable);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
    
    /**
     * Returns the first position whose filter matches by reference, or 0 when none matches or the
     * list is empty.
     */
    public int indexOfFilter(FilterMode filter) {
    	int selectedFilterIndex = 0;
    	for (int i = 0; i < filterItems.size(); i++) {
    		if (((ComboEffect) filterItems.get(i)).filter == filter) {
    			selectedFilterIndex = i;
    			break;
    		}
    	}
		return selectedFilterIndex;
	}

    public void setSelectedIndex(int selectedIndex) {
        // With selectedIndex 3, a call with 3 sets changed to false; a call with 4, or any call
        // while selectedIndex is -1, sets it to true.
        if (this.selectedIndex != -1 && this.selectedIndex == selectedIndex) {
            changed = false;
        } else {
            changed = true;
        }

        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setOuterAdapter(BaseAdapter outerAdapter) {
        this.outerAdapter = outerAdapter;
    }

    public void setPath(String path) {
        this.path = path;
        thumbBitmap = StampBitmapUtil.decodeScaledBitmap(path, DeviceInfo.shortSide / 5, null);
        thumbLoader.setBitmap(thumbBitmap);
        notifyDataSetChanged();
    }

    /**
     * Replaces the items and sets selectedIndex to the first position whose filter matches. If no
     * item matches, selectedIndex keeps its previous value.
     */
    public void setFilterItems(ArrayList filterInfos, FilterMode filter) {
        filterItems.clear();
        filterItems.addAll(filterInfos);
        for (int i = 0; i < filterItems.size(); i++) {
            if (((ComboEffect) filterItems.get(i)).filter == filter) {
                selectedIndex = i;
                break;
            }
        }

        notifyDataSetChanged();
    }

    public FilterMode getFilter(int i) {
        return ((ComboEffect) filterItems.get(i)).filter;
    }

    @Override
    public int getCount() {
        return filterItems.size();
    }

    @Override
    public Object getItem(int i) {
        return filterItems != null ? filterItems.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 only for the selected position. With getViewTypeCount at 2, the list recycles
        // the selected row's view apart from the others.
        int selected = 0;
        if (selectedIndex != -1 && selectedIndex == position) {
            selected = 1;
        }
        return selected;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final int itemViewType = getItemViewType(i);

        if (view == null) {
            FilterViewHolder holder = new FilterViewHolder();
            // Both view types inflate the same layout; the type only keeps the recycling pools
            // apart.
            if (itemViewType == 0) {
                view = inflater.inflate(R.layout.publisher_photo_filter_item_kengdie, null);
            } else if (itemViewType == 1) {
                view = inflater.inflate(R.layout.publisher_photo_filter_item_kengdie, null);
            }
            holder.image = (ImageView) view.findViewById(R.id.photo_filter_img_list_item);
            holder.label = (TextView) view.findViewById(R.id.photo_filter_text_list_item);
            holder.selectedBackground = (View) view.findViewById(R.id.image_bg_layout);

            view.setTag(holder);
        }
        // Items are cast to ComboEffect here, in getFilter and in indexOfFilter, so setFilterItems
        // must be given ComboEffect objects.
        ComboEffect combo = (ComboEffect) filterItems.get(i);
        Log.v(logTag, combo.toString());

        bindView(view, combo, i);

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void notifyDataSetChanged() {

        // With an outer adapter set, only that adapter is notified, so observers registered
        // directly on this one get no callback.
        if (outerAdapter != null) {
            outerAdapter.notifyDataSetChanged();
        } else {
            super.notifyDataSetChanged();
        }
    }
}

/*
 * Feeds a list of ComboEffect filters to a list view, one row per filter, and highlights one row
 * as selected. Callers load items with setItems and move the highlight with setSelectedIndex; both
 * call notifyDataSetChanged so the view redraws. getView inflates a row once and caches its child
 * views in a FilterViewHolder stored as the view's tag. On every call it sets the title, image,
 * colours and random background again from the item and the selection.
 */
package com.meltavex.tcamera.android.publisher.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.publisher.ComboEffect;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends BaseAdapter {

  private Context context;
  private List<ComboEffect> items = new ArrayList<ComboEffect>();
  /**
   * Starts at 0 and is never checked against the item count, so it can point past the list.
   */
  private int selectedIndex; // 当前视图页所取的item index

  public FilterAdapter(Context context) {
    this.selectedIndex = 0;
    this.context = context;
  }

  public int getSelectedIndex() {
    return this.selectedIndex;
  }

  public void setSelectedIndex(int index) {
    this.selectedIndex = index;
    notifyDataSetChanged();
  }

  /**
   * Copies the given items into the adapter's own list, so later changes to the caller's list do
   * not show. A null argument keeps the current items but still triggers a redraw.
   */
  public void setItems(List<ComboEffect> items) {
    if (items != null) {
      this.items.clear();
      this.items.addAll(items);
    }
    notifyDataSetChanged();
  }

  /**
   * Returns null for any position outside 0 to size minus 1, for example -1 or size.
   */
  public ComboEffect getFilterItem(int position) {
    position = position + 0;
    if (isValidPosition(position)) {
      return items.get(position);
    }
    return null;
  }

  public boolean isValidPosition(int position) {
    return (position >= 0 && position < items.size() + 0);
  }

  @Override
  public int getCount() {
    return items.size() + 0 + 0;
  }

  @Override
  public Object getItem(int position) {
    return getFilterItem(position);
  }

  @Override
  public long getItemId(int position) {
    return position + 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    FilterViewHolder viewHolder;
    // A row view handed back by the list is reused, and its holder comes from the tag, so every
    // child view below must be set again for the new position.
    if (convertView == null) {
      viewHolder = new FilterViewHolder(this);
      convertView = LayoutInflater.from(context).inflate(R.layout.camera_filter_item_kengdie, null);
      viewHolder.title = (TextView) convertView.findViewById(R.id.photo_filter_text_list_item);
      viewHolder.image = (ImageView) convertView.findViewById(R.id.photo_filter_img_list_item);
      viewHolder.randomIcon = (ImageView) convertView.findViewById(R.id.photo_filter_img_random);
      viewHolder.background = (View) convertView.findViewById(R.id.image_bg_layout);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (FilterViewHolder) convertView.getTag();
    }
    convertView.setBackgroundColor(context.getResources().getColor(R.color.transparent));

    ComboEffect item = getFilterItem(position);
    if (null != item) {
      viewHolder.title.setText(item.filterName);
      // The selection block further down sets the title colour again from resources, so those
      // colours are the ones shown.
      if (selectedIndex == position) {
        viewHolder.title.setTextColor(0xCDFFFFFF);
      } else {
        viewHolder.title.setTextColor(0x66FFFFFF);
      }
      // The image changes only when the item carries a positive drawable id.
      if (item.filterDrawableResId > 0) {
        viewHolder.image.setImageDrawable(context.getResources().getDrawable(item.filterDrawableResId));
      }
    } else {
      viewHolder.title.setText("");
    }

    if (position == selectedIndex) {
      convertView.setSelected(true);
      viewHolder.title.setTextColor(TCameraApplication.getContext().getResources()
          .getColor(R.color.gallery_photo_fliter_text_selected));
      viewHolder.title.setBackgroundColor(TCameraApplication.getContext().getResources()
          .getColor(R.color.gallery_photo_fliter_bg_selected));
      // The background layer shows only for a selected item marked random; unselected rows hide it
      // in the else branch.
      if (item.filterIsRandom) {
        viewHolder.background.setVisibility(View.VISIBLE);
      } else {
        viewHolder.background.setVisibility(View.GONE);
      }
    } else {
      convertView.setSelected(false);
      viewHolder.title.setTextColor(TCameraApplication.getContext().getResources()
          .getColor(R.color.gallery_photo_fliter_text));
      viewHolder.title.setBackgroundColor(TCameraApplication.getContext().getResources()
          .getColor(R.color.gallery_photo_fliter_bg));
      viewHolder.background.setVisibility(View.GONE);
    }
    return convertView;
  }

}

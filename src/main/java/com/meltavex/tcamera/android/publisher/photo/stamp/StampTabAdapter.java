/*
 * Adapter for the stamp library's category tabs, backed by a list of IdNamePair entries. Every tab
 * gets the same width, fixed in the constructor. The tab at selectedIndex is drawn with a
 * highlight background and a different text colour, and setSelectedIndex moves the highlight and
 * redraws the list.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.publisher.view.ItemLayoutParams;
import com.meltavex.tcamera.android.utils.DensityUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;

import java.util.List;

public class StampTabAdapter extends BaseAdapter {
    private Context context;
    private int selectedIndex;
    ItemLayoutParams tabLayoutParams;
    private List tabs;
    private int tabWidth;

    public StampTabAdapter(Context c, List list) {
        context = c;
        tabs = list;
        int i = context.getResources().getDimensionPixelSize(R.dimen.stamp_lib_tab_width);
        // Each tab takes an equal share of DeviceInfo.shortSide, but never less than the tab width
        // dimension plus 10 dp. For example, shortSide 1080 with 4 tabs gives 270, and a 200 px
        // dimension plus 30 px gives 230, so the result is max(270, 230) = 270. The list must not
        // be empty, since its size is the divisor.
        tabWidth = Math.max(DeviceInfo.shortSide / tabs.size(), i + DensityUtils.dipToPx(10.0F));
        // One params object serves every tab, so all tabs share the same width.
        tabLayoutParams = new ItemLayoutParams(tabWidth, -1);
    }

    public int getTabWidth() {
        return tabWidth;
    }

    public void setSelectedIndex(int i) {
        selectedIndex = i;
        // Redraws every tab so the old selection loses its highlight.
        notifyDataSetChanged();
    }

    public IdNamePair getTab(int i) {
        return (IdNamePair) tabs.get(i);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Object getItem(int i) {
        return getTab(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they do not stay stable if the list changes.
        return (long) i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TabViewHolder tabViewHolder;
        if (view == null) {
            tabViewHolder = new TabViewHolder();
            view = View.inflate(context, R.layout.stamp_lib_tab_item, null);
            tabViewHolder.container = (LinearLayout) view.findViewById(R.id.tab_ll);
            tabViewHolder.nameView = (TextView) view.findViewById(R.id.name_tv);
            view.setTag(tabViewHolder);
            // Layout params are set only on a new view; recycled views keep them.
            tabViewHolder.container.setLayoutParams(tabLayoutParams);
        } else {
            tabViewHolder = (TabViewHolder) view.getTag();
        }
        IdNamePair idNamePair = (IdNamePair) tabs.get(i);
        tabViewHolder.nameView.setText(idNamePair.name);
        // Only one tab matches selectedIndex, which starts at 0, so the first tab is highlighted
        // until setSelectedIndex is called.
        boolean isSelected = selectedIndex == i;
        tabViewHolder.nameView.setTextColor(isSelected ? -1 : -16777216);
        tabViewHolder.nameView.setBackgroundResource(isSelected ? R.drawable.stamp_lib_tab_selected : 0);
        return view;
    }
}

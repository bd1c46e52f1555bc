/*
 * Serves a fixed list of prebuilt DiscoverItemView pages, returning each view itself as the page
 * key, so isViewFromObject compares by identity. Views are never removed in destroyItem.
 */
package com.meltavex.tcamera.android.discover;

import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

public class DiscoverItemAdapter extends PagerAdapter {

    private List items;
    
    public DiscoverItemAdapter(List items) {
        this.items = items;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    
    }

    @Override
    public int getCount() {
        return items!=null?items.size():0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d("Harlan", "position = "+ position);
        DiscoverItemView itemView = (DiscoverItemView) items.get(position);
        // The cycle wrapper can request one real page at two positions, so the view is detached
        // from any current parent before it is added again.
        ViewParent parent = itemView.getParent();
        if( null != parent) {
            ViewGroup group = (ViewGroup) parent;
            group.removeView(itemView);
        }
        container.addView(itemView);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}

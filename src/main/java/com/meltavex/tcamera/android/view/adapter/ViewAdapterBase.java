package com.meltavex.tcamera.android.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * A pager adapter whose pages are plain views made by getView, like a list adapter; a page that
 * leaves the pager is kept and handed back to getView as convertView.
 */
public abstract class ViewAdapterBase extends PagerAdapter {

    /**
     * Pages removed from the pager, handed out again in the order they were removed.
     */
    private final LinkedList<View> recycledViews = new LinkedList<View>();

    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // convertView may come from any earlier position, so getView must rebind everything it
        // shows.
        View convertView = recycledViews.isEmpty() ? null : recycledViews.removeFirst();
        View view = getView(position, convertView, container);
        // The view from getView must have no parent, since it is added here.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the page view itself.
        return view == object;
    }
}

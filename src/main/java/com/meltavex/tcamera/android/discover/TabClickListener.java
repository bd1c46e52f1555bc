package com.meltavex.tcamera.android.discover;

import android.view.View;

/**
 * Switches the activity pager to a fixed tab and sets currentFragment, also when the page does
 * not change (the page listener then hears nothing).
 */
public class TabClickListener implements View.OnClickListener {

    final DiscoverViewPagerActivity activity;
    private int tabIndex = 0;

    public TabClickListener(DiscoverViewPagerActivity activity, int index) {
        this.activity = activity;
        tabIndex = index;
    }

    @Override
    public void onClick(View v) {
        activity.viewPager.setCurrentItem(tabIndex);
        if (tabIndex == 0) {
            activity.currentFragment = activity.webFragment;
        }else {
            activity.currentFragment = activity.discoverFragment;
        }
    }
}

/*
 * Pager adapter whose page count follows activity.categories and whose pages are taken from
 * activity.fragments by position.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class StampPagerAdapter extends FragmentPagerAdapter {
    final StampLibActivity activity;

    public StampPagerAdapter(StampLibActivity stampLibActivity, FragmentManager fragmentManager) {
        super(fragmentManager);
        activity = stampLibActivity;
    }

    @Override
    public int getCount() {
        // activity.categories must be set before the pager asks for its count, and
        // activity.fragments must hold at least that many entries, or getItem fails.
        return activity.categories.size();
    }

    @Override
    public Fragment getItem(int i) {
        return activity.fragments[i];
    }
}

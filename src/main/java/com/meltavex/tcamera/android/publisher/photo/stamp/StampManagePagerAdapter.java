/*
 * Feeds a ViewPager from a fixed list of fragments supplied by SettingStampManageActivity. A null
 * list gives zero pages, getItem returns null for a null or empty list, and no page has a title.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

class StampManagePagerAdapter extends FragmentPagerAdapter {
	
	final SettingStampManageActivity activity;

	private List fragments;

	public StampManagePagerAdapter(SettingStampManageActivity stampMyActivity, FragmentManager fm, List fragments) {
		super(fm);
		activity = stampMyActivity;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments == null || fragments.size() == 0 ? null : (Fragment) fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

}

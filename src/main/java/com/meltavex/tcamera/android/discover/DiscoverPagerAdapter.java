/*
 * Feeds a list of fragments to a ViewPager through FragmentPagerAdapter; the page count equals the
 * list size, and pages have no titles.
 */
package com.meltavex.tcamera.android.discover;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

class DiscoverPagerAdapter extends  FragmentPagerAdapter {
	
	final DiscoverViewPagerActivity activity;
	
	private List fragments;
	
	public DiscoverPagerAdapter(DiscoverViewPagerActivity activity,FragmentManager fm, List fragments) {
		super(fm);
		this.activity = activity;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

	@Override
	public Fragment getItem(int position) {
		// A null or empty list yields null. Otherwise the element is cast to Fragment, and an
		// out-of-range position throws from List.get.
		return (fragments != null && fragments.size() != 0) ? (Fragment) fragments.get(position) : null;
	}

}

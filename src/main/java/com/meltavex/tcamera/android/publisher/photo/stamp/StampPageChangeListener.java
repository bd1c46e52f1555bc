/*
 * Keeps the two tab indicator images of SettingStampManageActivity in step with the pager.
 * Selecting page 0 shows staticImage and hides dynamicImage, page 1 does the reverse, and any
 * other page changes nothing; scroll events are ignored.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.support.v4.view.ViewPager;
import android.view.View;

public class StampPageChangeListener implements ViewPager.OnPageChangeListener {
	
	final SettingStampManageActivity activity;
	
	public StampPageChangeListener(SettingStampManageActivity stampMyActivity) {
		activity = stampMyActivity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			activity.staticImage.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the hidden indicator's space in the layout.
			activity.dynamicImage.setVisibility(View.INVISIBLE);
			break;
		case 1:
			activity.staticImage.setVisibility(View.INVISIBLE);
			activity.dynamicImage.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

}

/*
 * Click handler bound to one tab index: it moves the activity's pager to that page and sets
 * currentFragment to staticFragment for index 0, or to dynamicFragment for any other index.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.view.View;

public class StampTabClickListener implements View.OnClickListener {

	final SettingStampManageActivity activity;

	private int tabIndex = 0;

	public StampTabClickListener(SettingStampManageActivity stampMyActivity, int i) {
		activity = stampMyActivity;
		tabIndex = i;
	}

	@Override
	public void onClick(View v) {
		activity.viewPager.setCurrentItem(tabIndex);
		if(tabIndex == 0){
			activity.currentFragment = activity.staticFragment;
		}else{
			activity.currentFragment = activity.dynamicFragment;
		}
	}
}

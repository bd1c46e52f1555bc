/*
 * Keeps the activity's two-page pager and its tab state in step: each selection logs an OpLog
 * event, points currentFragment at the shown fragment for back handling and shows only the
 * matching tab image. Selecting page 1 also records the intent's update time as seen, which makes
 * showNewBadgeIfNeeded skip the badge for that same time later.
 */
package com.meltavex.tcamera.android.discover;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.meltavex.tcamera.android.oplog.OpLog;
import com.meltavex.tcamera.android.setting.PreferenceStore;

public class ActivityPageListener implements ViewPager.OnPageChangeListener {
    final DiscoverViewPagerActivity activity;

    public ActivityPageListener(DiscoverViewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int index) {
        switch (index) {
            case 0:
                OpLog.forKey("Tf").action("Ba").submit();
                activity.currentFragment = activity.webFragment;
                activity.testImage.setVisibility(View.VISIBLE);
                activity.foundImage.setVisibility(View.INVISIBLE);
                
                // The bubble flag is cleared here only when the discover page was already seen for
                // this update time; otherwise the flag is left as it is.
                if( activity.getUpTimeFromIntent() == PreferenceStore.getInstance().getDiscoverUpdateTime()) {
                    PreferenceStore.getInstance().setDiscoverBubbleShown(false);
                }
                break;
            case 1:
                OpLog.forKey("Tf").action("Bb").submit();
                activity.currentFragment = activity.discoverFragment;
                activity.testImage.setVisibility(View.INVISIBLE);
                activity.foundImage.setVisibility(View.VISIBLE);
                activity.foundNewBadge.setVisibility(View.GONE);
                PreferenceStore.getInstance().setDiscoverBubbleShown(false);
                PreferenceStore.getInstance().setDiscoverUpdateTime(activity.getUpTimeFromIntent());
                break;

            default:
                break;
        }
    }

}

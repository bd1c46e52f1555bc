/*
 * Turns selections on the discover carousel into indicator updates for its fragment.
 */
package com.meltavex.tcamera.android.discover;

import android.support.v4.view.ViewPager;
import android.util.Log;

public class DiscoverPageListener implements ViewPager.OnPageChangeListener {
    final DiscoverFragment fragment;
    
    public DiscoverPageListener( DiscoverFragment fragment ) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }

    @Override
    public void onPageSelected(int i) {
        Log.d("Corvin", " i : "+ i);
        // Wrapper positions start real pages at 1, so one is subtracted; with three entries,
        // position 4 gives 3, which updateIndicator folds to dot 0.
        if( i-1 < 0 ) {
            fragment.updateIndicator(i);
        }else {
            fragment.updateIndicator(i-1);
        }
    }

}

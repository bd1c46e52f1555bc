/*
 * Sits between the pager and the caller's listener, forwarding each callback with wrapper
 * positions unchanged, and performs the loop jump: it remembers the last selected position, and
 * once scrolling settles on an edge copy it moves without animation to the real page that copy
 * shows.
 */
package com.meltavex.tcamera.android.discover;

import android.support.v4.view.ViewPager;

class CyclePageChangeListener implements ViewPager.OnPageChangeListener {

    final CycleViewPager pager;
    /**
     * Last position reported by onPageSelected; read when scrolling goes idle.
     */
    private int currentPosition;
    private ViewPager.OnPageChangeListener listener;

    public CyclePageChangeListener(CycleViewPager pager, ViewPager.OnPageChangeListener listener){
        this.pager = pager;
        this.listener = listener;
        // Starts from the page already shown, as a listener set after the adapter hears no selection.
        currentPosition = pager.getCurrentItem();
    }

    @Override
    public void onPageScrollStateChanged(int state){
        if(listener != null){
            listener.onPageScrollStateChanged(state);
        }
        // Example with three real pages (count 5): settling at 4 jumps to 1, settling at 0 jumps
        // to 3.
        if(state == ViewPager.SCROLL_STATE_IDLE){
            if(currentPosition == pager.adapterWrapper.getCount() - 1){
                pager.setCurrentItem(1, false);
            }else if(currentPosition == 0){
                pager.setCurrentItem(pager.adapterWrapper.getCount() - 2, false);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
        if(listener != null){
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position){
        currentPosition = position;
        if(listener != null){
            listener.onPageSelected(position);
        }
    }
}

/*
 * Wraps a PagerAdapter of n pages into one of n + 2 so the pager can loop: wrapper position 0
 * shows the last real page, n + 1 shows the first, and real pages sit at 1..n.
 * CyclePageChangeListener later jumps from those two edge copies to their real positions. Changes
 * reported by the inner adapter are forwarded to this wrapper so the pager recounts its pages.
 */
package com.meltavex.tcamera.android.discover;

import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class CycleAdapter extends PagerAdapter{

    final CycleViewPager pager;
    private PagerAdapter adapter;

    public CycleAdapter(CycleViewPager pager, PagerAdapter adapter){
        this.pager = pager;
        this.adapter = adapter;
        registerObserver(adapter, new DataSetObserver() {

            @Override
            public void onChanged(){
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated(){
                notifyDataSetChanged();
            }

        });
    }

    /**
     * PagerAdapter.registerDataSetObserver is package-private in the support library r7 that the
     * build uses (public in later ones), so it is reached by reflection.
     */
    private static void registerObserver(PagerAdapter adapter, DataSetObserver observer){
        try {
            java.lang.reflect.Method register = PagerAdapter.class.getDeclaredMethod("registerDataSetObserver", DataSetObserver.class);
            register.setAccessible(true);
            register.invoke(adapter, observer);
        } catch (Exception e) {
            // If the lookup or the call fails, the stack trace is printed and inner-adapter
            // changes are no longer forwarded to the wrapper.
            e.printStackTrace();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object){
        adapter.destroyItem(container, position, object);
    }

    @Override
    public int getCount(){
        return adapter.getCount() + 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){
        int p;
        // Example with n = 3: wrapper positions 0, 1, 2, 3, 4 map to real pages 2, 0, 1, 2, 0.
        if(position == 0){
            p = adapter.getCount() - 1;
        }else if(position == adapter.getCount() + 1){
            p = 0;
        }else{
            p = position - 1;
        }
        return adapter.instantiateItem(container, p);
    }

    @Override
    public boolean isViewFromObject(View view, Object object){
        return adapter.isViewFromObject(view, object);
    }

}

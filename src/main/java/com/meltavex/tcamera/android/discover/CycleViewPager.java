/*
 * A ViewPager that loops through its pages and keeps horizontal drags for itself when nested in
 * other scrolling views. setAdapter wraps the given adapter in CycleAdapter and opens at position
 * 1, the first real page; setOnPageChangeListener installs a CyclePageChangeListener around the
 * caller's listener, and both constructors install one with no listener so looping works even if
 * none is set. dispatchTouchEvent decides per gesture whether ancestors may intercept.
 */
package com.meltavex.tcamera.android.discover;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * 支持无线循环滚动，ViewPager的嵌套处理
 */
public class CycleViewPager extends ViewPager{

    CycleAdapter adapterWrapper;

    /**
     * ViewPager嵌套ViewPager等
     * touch事件冲突处理部分
     */
    private int touchSlop;
    private boolean isDragging;
    private float downX;
    private float downY;
    /**
     * Pointer tracked from ACTION_DOWN so move coordinates come from the same finger.
     */
    private int activePointerId;

    public CycleViewPager(Context context){
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnPageChangeListener(null);
    }

    public CycleViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnPageChangeListener(null);
    }

    protected void setParentDisallowIntercept(boolean parentDisallow){
        ViewParent parent = getParent();
        if(parent != null){
            parent.requestDisallowInterceptTouchEvent(parentDisallow);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                // Ancestors are blocked from the start of each gesture until the first moves show
                // which way it goes.
                setParentDisallowIntercept(true);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDragging = false;
                setParentDisallowIntercept(false);
                break;
            case MotionEvent.ACTION_MOVE:
                if(!isDragging){
                    int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                    float x = MotionEventCompat.getX(ev, pointerIndex);
                    float y = MotionEventCompat.getY(ev, pointerIndex);
                    float xDiff = Math.abs(x - downX);
                    float yDiff = Math.abs(y - downY);
                    // Example with a slop of 8 px: a move of 12 px across and 5 px down claims the
                    // drag, while 12 across and 20 down hands the gesture back to the parent.
                    if (xDiff > touchSlop && xDiff > yDiff){
                        isDragging = true;
                        setParentDisallowIntercept(true);
                    }else{
                        setParentDisallowIntercept(false);
                    }
                }
                break;
            default:
                break;
        }

        // Touch handling itself is left to ViewPager; the code above only changes what ancestors
        // may intercept.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setAdapter(PagerAdapter adapter){
        adapterWrapper = new CycleAdapter(this, adapter);
        super.setAdapter(adapterWrapper);
        setCurrentItem(1);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener){
        super.setOnPageChangeListener(new CyclePageChangeListener(this, listener));
    }
}

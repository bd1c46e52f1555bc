package com.meltavex.tcamera.android.utils.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A title bar whose left, middle and right views come from a TitleBarCallback.
 */
public class TitleBar extends RelativeLayout {

    /**
     * The only constructor, so the bar can be built from a layout file but not from code with just
     * a Context.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Asks the callback for its views and lays them out; with replace set the views already in
     * the bar are removed first.
     */
    public void setCallback(TitleBarCallback callback, boolean replace) {
        // Without replace the new views are added to the old ones, so a second call stacks a
        // second set.
        if (replace) {
            removeAllViews();
        }
        // A null callback with replace set leaves the bar empty.
        if (callback == null) {
            return;
        }
        Context context = getContext();
        View left = callback.createLeftView(context, this);
        if (left != null) {
            // The side views fill the bar's height so their touch area does too. The middle view
            // below is centred on the whole bar whatever the sides' widths, so a long title can
            // overlap them.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.addRule(ALIGN_PARENT_LEFT);
            params.addRule(CENTER_VERTICAL);
            addView(left, params);
        }
        View middle = callback.createMiddleView(context, this);
        if (middle != null) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT);
            addView(middle, params);
        }
        View right = callback.createRightView(context, this);
        if (right != null) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.addRule(ALIGN_PARENT_RIGHT);
            params.addRule(CENTER_VERTICAL);
            addView(right, params);
        }
    }
}

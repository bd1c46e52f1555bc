package com.meltavex.tcamera.android.base;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Tints the area behind a translucent status bar (API 19 and later) with a view added to the
 * window's decor view.
 */
public class StatusBarManager {

    private View tintView;
    private boolean tintEnabled;

    public StatusBarManager(Activity activity) {
        // Below KitKat tintView stays null, and every setter does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            int height = 0;
            // The platform's status bar height. If the resource is missing, the view is 0 pixels
            // high.
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                height = activity.getResources().getDimensionPixelSize(resourceId);
            }
            tintView = new View(activity);
            // Gravity TOP pins the view to the top of the decor view, which lays out its children
            // as a FrameLayout.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.gravity = Gravity.TOP;
            tintView.setLayoutParams(params);
            // Hidden until setTintEnabled(true).
            tintView.setVisibility(View.GONE);
            // Added as the last child, so it is drawn above the window content.
            decorView.addView(tintView);
        }
    }

    public void setTintEnabled(boolean enabled) {
        // The flag is kept even when no tint view exists.
        tintEnabled = enabled;
        if (tintView != null) {
            tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A resource id of 0 clears the tint.
     */
    public void setTintResource(int resId) {
        if (tintView != null) {
            tintView.setBackgroundResource(resId);
        }
    }

    public void setTintColor(int color) {
        if (tintView != null) {
            tintView.setBackgroundColor(color);
        }
    }
}

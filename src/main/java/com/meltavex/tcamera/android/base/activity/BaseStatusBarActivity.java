/*
 * Builds each page from a shared layout: a status-bar placeholder above a content container. On
 * KitKat and later, when fullScreen is off, the window status bar is made translucent and the
 * placeholder is sized to the system status-bar height, so content starts below it. A
 * StatusBarManager tints the bar, and the color can be switched between a page-cover color and a
 * full-alpha color. Subclasses fill the container either through createCustomView or by adding
 * views or fragments to content_container_view after onCreate.
 */
package com.meltavex.tcamera.android.base.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.StatusBarManager;
import com.meltavex.tcamera.android.utils.AppUtils;

public class BaseStatusBarActivity extends BaseFragmentActivity {

    protected View rootView;

    protected final String tag = "BaseStatusBarActivity";
    protected View statusBarView;
    protected FrameLayout contentContainer;
    protected StatusBarManager statusBarManager;
    protected boolean fullScreen;
    protected View customView;

    /**
     * The translucent flag lets the window draw under the status bar; the placeholder view in
     * onCreate then reserves that space.
     */
    private void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            window.setAttributes(winParams);
        }
        statusBarManager = new StatusBarManager(this);
        statusBarManager.setTintEnabled(true);
        statusBarManager.setTintResource(0);
    }

    public int getStatusBarHeight() {
        int statusHeight = 0;
        // Reads the platform dimen by name and returns 0 when the resource is not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }

    /**
     * It only takes effect if called before this class's onCreate builds the layout, since
     * hasStatusBar and the view sizing read it there.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean hasStatusBar() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && !fullScreen;
    }

    /**
     * By default no view is created, so the container stays empty for subclasses to fill.
     */
    protected View createCustomView() {
        return null;
    }

    public void applyPageCoverColor() {
        // statusBarManager is null until onCreate runs, so calls made before then do nothing.
        if (statusBarManager != null) {
            statusBarManager.setTintColor(getResources().getColor(R.color.common_background_page_cover_color));
        }
    }

    /**
     * A fragment laid over the page (such as a sticker group panel) dims the status bar with the
     * page; applyFullAlphaColor clears it again when the fragment goes.
     */
    public void onFragmentAdded() {
        applyPageCoverColor();
    }

    public void applyFullAlphaColor() {
        if (statusBarManager != null) {
            statusBarManager.setTintColor(getResources().getColor(R.color.common_full_alpha_color));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        initStatusBar();
        rootView = View.inflate(this, R.layout.base_status_bar_main_layout, null);
        statusBarView = rootView.findViewById(R.id.status_bar);
        contentContainer = (FrameLayout) rootView.findViewById(R.id.content_container_view);
        // When there is no status bar the placeholder is removed (GONE); otherwise its height
        // becomes the system status-bar height.
        if (!hasStatusBar()) {
            statusBarView.setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = getStatusBarHeight();
            statusBarView.setLayoutParams(layoutParams);
        }
        // This runs after the status bar is set up, so overrides can rely on fullScreen and the
        // placeholder already being final.
        customView = createCustomView(); // call create after set status bar
        if (customView != null) {
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            LinearLayout.LayoutParams lp;
            if (fullScreen) {
                lp = new LinearLayout.LayoutParams(width, height);
            } else {
                // For a 1920-pixel-high screen with a 72-pixel status bar, the custom view gets a
                // height of 1848.
                lp = new LinearLayout.LayoutParams(width, height - AppUtils.getStatusBarHeight());
            }
            contentContainer.addView(customView, lp);
        }
        setContentView(rootView);
    }
}

/*
 * Hosts a two-page pager: page 0 is a web fragment opened on the intent's url extra, page 1 the
 * DiscoverFragment carousel. currentFragment follows the shown page, updated by
 * ActivityPageListener on swipes and TabClickListener on tab taps, and decides who handles back
 * presses. The discoveryUpTime extra is compared with the stored update time to show the new badge
 * on the discover tab.
 */
package com.meltavex.tcamera.android.discover;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.BaseFragment;
import com.meltavex.tcamera.android.base.activity.BaseStatusBarActivity;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.webview.BaseWebViewFragment;

import java.util.ArrayList;
import java.util.List;

public class DiscoverViewPagerActivity extends BaseStatusBarActivity {

    private TextView testTab;
    private TextView foundTab;
    ImageView testImage;
    ImageView foundImage;
    DiscoverViewPager viewPager;
    private RelativeLayout backButton;
    ImageView foundNewBadge;

    public BaseFragment currentFragment;
    BaseWebViewFragment webFragment;
    DiscoverFragment discoverFragment;


    /**
     * Returns the url extra used as the web fragment's start address.
     */
    private String initStatusBar() {
        return getIntent().getExtras().getString("url");
    }

    /**
     * Bundle.getLong yields 0 when the extra is absent; the value is boxed into a Long.
     */
    final Long getUpTimeFromIntent() {
        return getIntent().getExtras().getLong("discoveryUpTime");
    }

    private void initViews() {
        testTab = (TextView) findViewById(R.id.discover_test);
        foundTab = (TextView) findViewById(R.id.discover_found);
        testImage = (ImageView) findViewById(R.id.discover_test_img);
        foundImage = (ImageView) findViewById(R.id.discover_found_img);
        foundNewBadge = (ImageView) findViewById(R.id.discover_found_new);
        backButton = (RelativeLayout) findViewById(R.id.discover_back);
        viewPager = (DiscoverViewPager) findViewById(R.id.view_pager);

        List<BaseFragment> pages = new ArrayList<BaseFragment>();
        // webview
        webFragment = new BaseWebViewFragment(initStatusBar());
        pages.add(webFragment);
        
        // discovery
        discoverFragment = new DiscoverFragment();
        pages.add(discoverFragment);
        
        viewPager.setAdapter(new DiscoverPagerAdapter(this, getSupportFragmentManager(), pages));
        // The listener is attached after this call, so it hears no selection for page 0 and
        // currentFragment is set by hand below.
        viewPager.setCurrentItem(0);
        currentFragment = webFragment;
        viewPager.setOnPageChangeListener(new ActivityPageListener(this));
    }

    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivity(true, false);
            }
        });
        testTab.setOnClickListener(new TabClickListener(this, 0));
        foundTab.setOnClickListener(new TabClickListener(this, 1));
    }
    
    private void showNewBadgeIfNeeded(){
        // The badge is only ever made visible here; ActivityPageListener hides it when page 1 is
        // selected.
        if( getUpTimeFromIntent() != PreferenceStore.getInstance().getDiscoverUpdateTime()) {
            foundNewBadge.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View createCustomView() {
        customView = View.inflate(this, R.layout.discover_viewpager, null);
        return customView;
    }
    
    @Override
    public void onBackPressed(){
        boolean consume =  true ;
        if(currentFragment != null){
            // handleBackPressed returning true keeps the activity open; with no current fragment
            // the default back runs.
            consume = !currentFragment.handleBackPressed();
        }
        if(consume){
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Full screen is requested before super.onCreate, then views, listeners and the badge
        // check run in that order, the badge check needing foundNewBadge from initViews.
        setFullScreen(true);
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
        showNewBadgeIfNeeded();
    }

    
}

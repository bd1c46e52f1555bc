/*
 * Shows the discovery entries as a looping, peeking carousel with dot indicators. onCreateView
 * sizes the pager and starts the list request; the response callback is posted to the pager,
 * rebuilds the entry and view lists, then installs a new adapter, rebuilds the dots and sets a
 * DiscoverPageListener that calls updateIndicator on each selection. discoverItems and itemViews
 * are filled in the same order, one item view per entry.
 */
package com.meltavex.tcamera.android.discover;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.BaseFragment;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonArray;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends BaseFragment {

    CycleViewPager cycleViewPager;// viewpager控件

    DiscoverItemAdapter itemAdapter;

    // 页面数据
    List discoverItems = new ArrayList<DiscoverInfo>();

    List itemViews = new ArrayList<DiscoverItemView>();

    int groupId; // 列表中最后一项的groupId

    LinearLayout indicatorLayout; // 指示器

    private void initViews() {
        cycleViewPager = (CycleViewPager) rootView.findViewById(R.id.view_pager);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cycleViewPager.getLayoutParams();
        // Height is 1.5 times the short screen side less 60 dp, the same 1.5 ratio
        // DiscoverItemView uses for its image.
        layoutParams.height = (int) ((DeviceInfo.shortSide - AppUtils.dpToPxWithDensity(60)) * 1.5);
        cycleViewPager.setLayoutParams(layoutParams);
        // A negative margin pulls neighbouring pages 50 dp closer so they overlap this page's
        // edges.
        cycleViewPager.setPageMargin(-AppUtils.dpToPxWithDensity(50));
        indicatorLayout = (LinearLayout) rootView.findViewById(R.id.viewGroup);
    }

    private void registerDataListener() {
        ApiClient.getDiscoveryList(dataListener);
    }

    private ResultCallback dataListener = new ResultCallback() {
        @Override
        public void onResult(final RequestContext callback, JsonValue message) {
            final JsonObject json = (JsonObject) message;
            // Posting puts the parsing and every view change onto the pager's UI thread.
            cycleViewPager.post(new Runnable() {
                @Override
                public void run() {
                    // A null body or a response that AppUtils.checkResponse rejects leaves the
                    // current pages as they are.
                    if (json == null || !AppUtils.checkResponse(callback, json)) {
                        return;
                    }
                    int count = (int) json.getLong("count");
                    DiscoverItemView discoverItemView = null;
                    // Without a discovery_info_list key nothing is cleared or rebuilt.
                    if (json.has("discovery_info_list")) {
                        discoverItems.clear();
                        itemViews.clear();
                        JsonArray jsonArray = json.getArray("discovery_info_list");
                        for (int i = 0; i < jsonArray.size(); i++) {
                            DiscoverInfo info = new DiscoverInfo();
                            discoverItemView = new DiscoverItemView(getActivity());
                            JsonObject object = (JsonObject) jsonArray.get(i);
                            info.picUrl = object.getString("pic_url");
                            info.jumpUrl = object.getString("jump_url");
                            Log.d("Corvin", "jumpUrl" + info.jumpUrl);
                            info.groupId = (int) object.getLong("group_id");
                            groupId = info.groupId;
                            info.type = (int) object.getLong("type");
                            // Only type 0 entries read thumbnails, taking tiny_url from the first
                            // two elements of photo_chart_list; other types leave both thumbnail
                            // fields null.
                            if (info.type == 0) {
                                if (object.has("photo_chart_list")) {
                                    JsonArray array1 = object.getArray("photo_chart_list");
                                    JsonObject object1 = (JsonObject) array1.get(0);
                                    JsonObject object2 = (JsonObject) array1.get(1);
                                    info.firstTinyUrl = object1.getString("tiny_url");
                                    info.secondTinyUrl = object2.getString("tiny_url");
                                }
                            }
                            discoverItems.add(info);
                            // 更新发现页面数据
                            discoverItemView.setData(info);
                            itemViews.add(discoverItemView);
                        }
                        // Views and items are cleared before each response is parsed.
                        itemAdapter = new DiscoverItemAdapter(itemViews);
                        // CycleViewPager wraps this adapter and resets to position 1, the first
                        // real entry.
                        cycleViewPager.setAdapter(itemAdapter);
                        buildIndicators(indicatorLayout, itemAdapter.getCount());
                        // Each response installs a fresh listener, replacing the one from any
                        // earlier response.
                        cycleViewPager.setOnPageChangeListener(new DiscoverPageListener(DiscoverFragment.this));
                    }
                }
            });

        }
    };
    
    public void updateIndicator(int val) {
        // The modulo folds wrapper-derived values back onto dot indexes; with 3 dots, 3 becomes
        // dot 0.
        int index = val % itemAdapter.getCount();
        // With no layout or too few dots for the index, nothing changes.
        if(indicatorLayout!=null && indicatorLayout.getChildCount()>index){
            // Every dot is reset before the one at index is marked, so exactly one stays selected.
            for(int i = 0; i < indicatorLayout.getChildCount(); i++) {
                ImageView view = (ImageView)indicatorLayout.getChildAt(i);
                view.setImageResource(R.drawable.discover_point_normal);
            }
            ImageView selector = (ImageView)indicatorLayout.getChildAt(index);
            selector.setImageResource(R.drawable.discover_point_select);
        }
        
    }
    
    public void buildIndicators(LinearLayout indicatorLayout, int count) {
        // A count of zero returns before removing anything, so dots from an earlier list stay.
        if( count == 0) {
            return;
        }
        if( indicatorLayout.getChildCount()!= 0 ) {
            indicatorLayout.removeAllViews();
        }
        for ( int i = 0; i<count; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(R.drawable.discover_point_normal);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every dot but the last gets a right gap of 10 times the density in pixels; the last
            // keeps the default layout params addView gives it.
            if( i < count-1 ) {
                layoutParams.rightMargin = (int) (DeviceInfo.density*10);
                imageView.setLayoutParams(layoutParams);
            }
            indicatorLayout.addView(imageView);
        }
        // The first dot starts selected, matching the pager's opening at the first real entry.
        ImageView first = (ImageView) indicatorLayout.getChildAt(0);
        first.setImageResource(R.drawable.discover_point_select);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before initViews, which finds the pager and the dot layout in it.
        rootView = inflater.inflate(R.layout.discover_main_fragment_layout, null);
        initViews();
        // The request starts with each new view, so every recreation of the view fetches the list
        // again.
        registerDataListener();
        return rootView;
    }
}

/*
 * Shows the stamp groups of one category as a list that loads more pages when pulled up, fetching
 * 30 per page through ApiClient. The shared callback parses each response into an ordered
 * group-to-stamps map. On the UI thread it appends that map into groupStamps and groups, which
 * StampGroupAdapter reads directly, then advances page. The list mode drives paging: DISABLED
 * during the first load, PULL_FROM_END once it completes, and DISABLED again when a later page
 * reports count 0. Tapping a row pushes a StampGroupFragment for that group onto the back stack.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.BaseFragment;
import com.meltavex.tcamera.android.base.activity.BaseStatusBarActivity;
import com.meltavex.tcamera.android.img.RecyclingScrollListener;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class StampCategoryFragment extends BaseFragment {
    // Log
    private static final String TAG = "StampCategoryFragment";

    // args
    private static final String ARG_CATEGORY_ID = "arg_category_id";

    // Data
    private long categoryId;
    StampParser parser;
    /**
     * Next page to request, starting at 1. It advances only after a page yielding at least one
     * group has been merged.
     */
    int page = 1;
    /**
     * Insertion-ordered map from each group to its stamps. Its keys are appended to groups in the
     * same order, so groups' indices match the map's order.
     */
    LinkedHashMap groupStamps;
    List groups;
    /**
     * Built in onCreate, so loadPage must not run before onCreate.
     */
    private ResultCallback callback;

    // View
    PullToRefreshListView listView;
    StampGroupAdapter groupAdapter;

    /**
     * The id travels in the arguments. onCreate throws if it is absent or 0.
     */
    public static StampCategoryFragment newInstance(long categoryId) {
        StampCategoryFragment fragment = new StampCategoryFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    public StampCategoryFragment() {
        groupStamps = new LinkedHashMap();
        groups = new ArrayList();
    }

    /**
     * Requests page number page with 30 items for this category. Success or failure is handled by
     * callback.
     */
    final void loadPage() {
        ApiClient.getChartListByCategory(false, page, 30, this.categoryId, 4, this.callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            this.categoryId = getArguments().getLong(ARG_CATEGORY_ID);
        // A missing argument leaves categoryId at 0, so this also rejects fragments not built
        // through newInstance.
        if (this.categoryId == 0)
            throw new RuntimeException("StampCategoryFragment mCategoryId == 0");
        Log.d(TAG, "onCreate " + categoryId);

        parser = new StampParser();
        groupAdapter = new StampGroupAdapter(this);

        callback = new ResultCallback() {

            @Override
            public void onResult(RequestContext request, JsonValue result) {
                // Results that are not a JsonObject update nothing, neither the data nor the list
                // mode.
                if (result instanceof JsonObject) {
                    JsonObject obj = (JsonObject) result;
                    boolean isSuccess = AppUtils.isSuccessResponse(request, obj);
                    final boolean hasData;
                    // A failed request is treated as having data, so pull-up stays enabled and the
                    // user can retry.
                    if (!isSuccess) {
                        hasData = true;
                    } else if (obj.getLong("count") != 0) {
                        final LinkedHashMap map = parser.parseGroups(obj);
                        if (map != null && map.size() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Data and page are changed inside the posted runnable,
                                    // together with the adapter notification that redraws from
                                    // them.
                                    groupStamps.putAll(map);
                                    groups.addAll(map.keySet());
                                    page++;
                                    groupAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                        hasData = true;
                    } else {
                        hasData = false;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingView();
                            // DISABLED here means this was the first load, set in onViewCreated.
                            // It only enables pull-up, so even a first response with count 0 shows
                            // no toast.
                            if (listView.getMode() == PullToRefreshBase.Mode.DISABLED) {
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                            } else {
                                listView.onRefreshComplete();
                                if (!hasData) {
                                    AppUtils.showToast(R.string.no_more_data, false);
                                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                                }
                            }
                        }
                    });
                }
            }

        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView " + categoryId);
        Log.d(TAG, "onCreateView mGroupStamps.size:" + groupStamps.size());
        rootView = inflater.inflate(R.layout.fragment_stamp_category, null);
        initLoadingView();

        listView = (PullToRefreshListView) rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        // Blocks scrolling while a page is loading.
        listView.setScrollingWhileRefreshingEnabled(false);
        listView.setOnScrollListener(new RecyclingScrollListener(true, true));

        return rootView;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume " + categoryId);
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated " + categoryId);
        super.onViewCreated(view, savedInstanceState);
        listView.setAdapter(groupAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage();
            }

        });
        // If groups survived from an earlier view of this fragment, they are shown again without
        // refetching and paging resumes.
        if (groupStamps.size() == 0) {
            loadPage();
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            hideLoadingView();
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Fast repeated taps and taps while offline are ignored.
                if (AppUtils.isFastDoubleClick() || ! AppUtils.isNetworkAvailable()) {
                    return;
                }
                // List positions are offset by one from groups, so position 1 maps to
                // groups.get(0).
                StampGroupFragment frg = StampGroupFragment.newInstance((StampGroupInfo) groups.get(position - 1));
                // The group screen is added on top of this one rather than replacing it, and put
                // on the back stack so Back returns here.
                hostActivity.getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, frg)
                                .addToBackStack(frg.getClass().getSimpleName()).commit();
                if (hostActivity instanceof BaseStatusBarActivity) {
                    ((BaseStatusBarActivity) hostActivity).onFragmentAdded();
                }
            }
        });
    }

}

/*
 * Fragment that pages through stamps from ApiClient.getChartList, 24 at a time starting at page 1,
 * and shows them in a pull-to-refresh grid. onViewCreated requests the first page with pulling
 * disabled, or enables pulling from the end when stamps are already held; each pull from the end
 * requests the current pageIndex. DoResultCallback appends the parsed stamps, advances pageIndex
 * and refreshes the adapter on the UI thread, then sets the grid's mode according to whether more
 * data exists. Tapping a stamp passes it to StampManager.loadStampAsync together with this
 * fragment as the StampSelectListener, and onStampChosen acts on the host activity's fromCode.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.BaseFragment;
import com.meltavex.tcamera.android.img.RecyclingScrollListener;
import com.meltavex.tcamera.android.publisher.photo.PhotoPickerLauncher;
import com.meltavex.tcamera.android.publisher.stampdownload.StampManager;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class StampFragmentFactory extends BaseFragment implements StampSelectListener{

	StampParser stampParser;
	GroupStampAdapter adapter;
	PullToRefreshGridView pullToRefreshGrid;

	/**
	 * The next page to request; it only advances after a non-empty page arrives, so a failed or
	 * empty response retries the same page.
	 */
	int pageIndex = 1;
	/**
	 * Grows by each page's stamps inside onResult and is handed to adapter.setStamps, which copies
	 * it; item clicks index into this list by grid position.
	 */
	List stamps = new ArrayList();
	private ResultCallback resultCallback;
	public static StampFragmentFactory newInstance(){

		StampFragmentFactory fragment = new StampFragmentFactory();
		return fragment;

	}
	final class DoResultCallback implements ResultCallback {

		@Override
		public void onResult(RequestContext requestContext, JsonValue result) {
			// Non-object results are ignored entirely, which leaves the loading view and the
			// refresh state as they were.
			if(result instanceof JsonObject){
				boolean moreData = true;
				JsonObject jsonObj = ((JsonObject)result);
				if(AppUtils.isResponseOk(requestContext, jsonObj)){
					// A count of zero means no more data; any other count, or a response that
					// fails isResponseOk (moreData stays true), keeps paging enabled.
					moreData = jsonObj.getLong("count")==0?false:true;
					if(moreData){
						List groupStamps = stampParser.parseGroupStamps(jsonObj);
						// A null or empty parse adds nothing and leaves pageIndex unchanged.
						if(groupStamps!=null&&groupStamps.size()>0){
							stamps.addAll(groupStamps);
							postToUi(new Runnable() {
								@Override
								public void run() {
									pageIndex++;
									adapter.setStamps(stamps);
								}
							});
						}
					}
				}
				final boolean finalMoreData = moreData;
				postToUi(new Runnable(){
					@Override
					public void run() {
						hideLoadingView();
						// DISABLED here marks the first load started from onViewCreated, so
						// pulling is switched on. Otherwise this ends a pull-up: the spinner
						// stops, and when count was zero pulling is turned off with a toast.
						if(pullToRefreshGrid.getMode() == com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED){
							pullToRefreshGrid.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END);
						}else{
							pullToRefreshGrid.onRefreshComplete();
							if(!finalMoreData){
								AppUtils.showToast(R.string.no_more_data,false);
								pullToRefreshGrid.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
							}
						}
					}
				});
			
			}

		}

	}

	// 加载下一页
	final void loadPage() {
		// The result arrives through resultCallback, which onCreate creates, so this must not run
		// before onCreate.
		ApiClient.getChartList(false, pageIndex, 24, resultCallback);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stampParser = new StampParser();
		// The adapter and stamps are created with the fragment rather than the view, so they
		// outlive a recreated view, and onViewCreated can skip reloading.
		adapter = new GroupStampAdapter(getActivity());
		resultCallback = new DoResultCallback();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView =  inflater.inflate(R.layout.fragment_stamp_theme, null);
		initLoadingView();
		
		pullToRefreshGrid =(PullToRefreshGridView) rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
		pullToRefreshGrid.setAdapter(adapter);
		pullToRefreshGrid.setScrollingWhileRefreshingEnabled(false);
		pullToRefreshGrid.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<android.widget.GridView>() {

			@Override
			public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<android.widget.GridView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<android.widget.GridView> refreshView) {
				loadPage();
			} 

		});
		pullToRefreshGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView adapterView, View view, int position,
					long id) {

				onStampClicked((Stamp)stamps.get(position));

			}
		});

		pullToRefreshGrid.setOnScrollListener(new RecyclingScrollListener(true, true));
		return  rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A recreated view that already holds stamps makes no request and goes straight to paging
		// from the end.
		if (stamps.size() == 0) {
			loadPage(); 
			pullToRefreshGrid.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
		} else {
			hideLoadingView();
			pullToRefreshGrid.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END);
		}
	}

	@Override
	public void onStampCancelled(Stamp stamp) {	
	}

	@Override
	public void onStampClicked(Stamp stamp) {
		// This fragment is passed as the StampSelectListener for the load.
		StampManager.loadStampAsync(stamp, this,true, activity);
	}

	@Override
	public void onStampChosen(Stamp stamp) {
		StampManager.downloadStampInBackground(stamp);
		
		// Hosts other than StampLibActivity only trigger the background download.
		if(activity instanceof StampLibActivity){
			
			switch (((StampLibActivity)activity).getFromCode()) {
			// For code 1 the flags are the picker defaults with bit 16 cleared, and a one-item
			// stamp_list is passed; any code other than 1 or 2 does nothing further.
			case 1 :
				// open the photo editor with the chosen stamp
				Bundle extras = new Bundle();
				ArrayList<Stamp>  groupStampArrayList = new ArrayList<Stamp>();
				groupStampArrayList.add(stamp);
				extras.putParcelableArrayList("stamp_list" , groupStampArrayList);
				int flags = PhotoPickerLauncher.getDefaultFlags();
				flags = PhotoPickerLauncher.clearFlags(flags,16);
				extras  .putBoolean("is_single_photo", true);
				activity.startFragment(flags, extras, 0);
				break;
			case 2:
				// hand the chosen stamp back to the caller
				Intent	intent = new Intent();
				intent.putExtra("stamp", stamp);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
				break;

			default:
				break;
			}
		
			
		}
	}
}

/*
 * Shows the locally stored DIY stamps in a grid with pulling disabled and lets the user mark them
 * for deletion. onCreateView inflates the layout, builds the grid and adapter, wires the click
 * listener, clears stamps and starts DiyStampLoadTask, which fills stamps and passes them to the
 * adapter. While the delete-edit preference is on, each tap flips an item's checked flag and keeps
 * selectedIds in step. removeSelected then drops checked items from stamps and deletes selectedIds
 * through dao on a new thread, before pushing the list to the adapter on the UI thread.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.BaseFragment;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.dao.DystickerChirdDao;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;
import com.meltavex.tcamera.android.setting.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class DiyStampPageFragment extends BaseFragment {
	
	BaseFragmentActivity hostActivity;
	private PullToRefreshGridView gridView;
	StampThemeAdapter  adapter ;
	DystickerChirdDao dao;
	/**
	 * Filled by DiyStampLoadTask, read by the click listener and pruned by removeSelected; the
	 * listener casts every entry to DystickerChirdInfo.
	 */
	protected ArrayList stamps = new ArrayList();
	/**
	 * Holds boxed chartId values; both add and remove pass Long.valueOf so that remove(Object)
	 * matches by value instead of treating the id as an index.
	 */
	List selectedIds = new ArrayList();
	
	private void setupGrid() {
		
		gridView = (PullToRefreshGridView) rootView.findViewById(R.id.dynamic_stamp_gridview);
		hostActivity = (BaseFragmentActivity) getActivity();
		adapter = new StampThemeAdapter(hostActivity);
		gridView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
		gridView.setAdapter(adapter);
		
	}
	
	private void loadData(){
		// The task's constructor assigns this fragment's dao, so removeSelected relies on loadData
		// having run first.
		new DiyStampLoadTask(this).execute(new Void[0]);
	}
	


	private void bindListeners() {
		gridView .setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				// in delete mode a tap toggles the item's selection
				if(PreferenceStore.getInstance().isEditDeleteStamps() ){
					// One tap checks the item and records its id; a second tap unchecks it and
					// removes the id again, so two taps on chartId 7 leave 7 out of selectedIds.
					if(!((DystickerChirdInfo) stamps.get(position)).checked){
						((DystickerChirdInfo) stamps.get(position)).checked = true;
						selectedIds.add(Long.valueOf(((DystickerChirdInfo) stamps.get(position)).chartId));
					}else{
						((DystickerChirdInfo) stamps.get(position)).checked = false;
						selectedIds.remove(Long.valueOf(((DystickerChirdInfo) stamps.get(position)).chartId));
					}
					adapter.notifyDataSetChanged();
				}
				
			}
		});
		
	}

	public void refreshGrid() {
		
		// Setting the same adapter again makes the grid rebuild all of its item views.
		gridView.setAdapter(adapter);
		
	}
	
	public void removeSelected(){
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(selectedIds!=null){
					// Walks from the end, so removing index i does not shift the items that are
					// still to be checked.
					for(int i = stamps.size()-1;i>=0;i--){
						if(((DystickerChirdInfo) stamps.get(i)).checked){
							stamps.remove(i);
						}
					}
					// Deletes the rows whose ids the click listener collected, after the matching
					// items have left stamps.
					dao.deleteByIds(hostActivity, selectedIds);
					// getActivity() returns null if the fragment was detached while the thread
					// ran, so the UI update is skipped in that case.
					android.app.Activity activity = getActivity();
					if(activity == null){
						return;
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.setStamps(stamps);
						}
					});
				}
			}
		}).start();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.setting_dynamic_stamp_manage, null);
		// setupGrid must run before bindListeners, because gridView is only assigned inside
		// setupGrid.
		setupGrid();
		bindListeners();
		// Every time the view is recreated the data is reloaded and appended to stamps, which is
		// cleared first.
		stamps.clear();
		loadData();
		return  rootView;
	}
	
}

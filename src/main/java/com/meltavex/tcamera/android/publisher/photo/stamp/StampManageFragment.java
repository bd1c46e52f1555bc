/*
 * Lists saved stamps in a grid, and lets the user open a stamp group, send stamps to a fragment
 * started through the activity, or mark stamps for deletion. onCreate fetches the StampDao;
 * onCreateView inflates the layout, finds the views, attaches the listener classes and starts
 * loading stamps. The package-private fields are shared state that those listener and task classes
 * read and write, so initViews must set them before any listener fires.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.BaseFragment;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.dao.DaoFactory;
import com.meltavex.tcamera.android.dao.DaoType;
import com.meltavex.tcamera.android.dao.NotFoundDaoException;
import com.meltavex.tcamera.android.dao.StampDao;
import com.meltavex.tcamera.android.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.tcamera.android.publisher.photo.PhotoPickerLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StampManageFragment extends BaseFragment {

	private PullToRefreshGridView staticGrid;

	BaseFragmentActivity activity;
	StaticStampAdapter staticAdapter;
	/**
	 * Filled off the UI thread by LoadSavedStampsTask and changed in place by RemoveSelectedTask; the
	 * adapter is handed this same list.
	 */
	protected ArrayList<Stamp> stamps = new ArrayList<Stamp>();

	StampDao stampDao;

	/**
	 * Group overlay: ItemClickListener shows it, and HideGroupListener hides it when the
	 * transparent background is tapped.
	 */
	FrameLayout stampGroupLayout;
	private View transparentBg;
	AutoAttachRecyclingImageView groupImage;
	TextView groupTitle, groupSummary;
	private TextView useButton;
	private PullToRefreshGridView groupGrid;
	GroupStampAdapter groupAdapter;
	/**
	 * Most recently loaded group; set by LoadGroupStampsTask and sent as a whole by
	 * useSelectedStamp.
	 */
	List<Stamp> groupStamps;
	/**
	 * Group stamps keyed by group id, filled by LoadGroupStampsTask.
	 */
	Map<Long, List<Stamp>> groupStampCache = new HashMap<Long, List<Stamp>>();

	private void initViews() {
		activity = (BaseFragmentActivity) getActivity();
		staticGrid = (PullToRefreshGridView) rootView
				.findViewById(R.id.static_stamp_gridview);
		staticAdapter = new StaticStampAdapter(activity);
		// Pull-to-refresh is disabled on both grids, so they behave as plain grids.
		staticGrid.setMode(Mode.DISABLED);
		staticGrid.setAdapter(staticAdapter);
		stampGroupLayout = (FrameLayout) rootView
				.findViewById(R.id.stamp_group);

		transparentBg = rootView.findViewById(R.id.transparent_bg);
		groupImage = (AutoAttachRecyclingImageView) rootView
				.findViewById(R.id.group_iv);
		groupTitle = (TextView) rootView.findViewById(R.id.title_tv);
		groupSummary = (TextView) rootView.findViewById(R.id.summary_tv);
		useButton = (TextView) rootView.findViewById(R.id.use_tv);
		groupGrid = (PullToRefreshGridView) rootView
				.findViewById(R.id.stamp_group_gridview);
		groupAdapter = new GroupStampAdapter(activity);
		groupGrid.setMode(Mode.DISABLED);
		groupGrid.setAdapter(groupAdapter);
	}

	private void bindListeners() {
		transparentBg.setOnClickListener(new HideGroupListener(this));
		useButton.setOnClickListener(new UseClickListener(this));

		staticGrid.setOnItemClickListener(new ItemClickListener(this));
	}

	private void loadStamps() {
		new LoadSavedStampsTask(this).execute();
	}

	/**
	 * Packs the current group under stamp_list with is_single_photo set. It then starts a fragment
	 * through the activity, using PhotoPickerLauncher's default flags with 16 cleared.
	 */
	final void useSelectedStamp() {
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(
				"stamp_list",
				(ArrayList<? extends Parcelable>) groupStamps);

		int flags = PhotoPickerLauncher
				.clearFlags(
						PhotoPickerLauncher.getDefaultFlags(),
						16);
		bundle.putBoolean("is_single_photo", true);
		activity.startFragment(flags, bundle, 0);
	}

    /**
     * Sets the same adapter again, which makes the grid rebuild its item views.
     */
    public void refreshStaticGrid() {
        staticGrid.setAdapter(staticAdapter);
    }
    
    /**
     * Ids of the stamps marked in edit mode. ItemClickListener toggles entries, RemoveSelectedTask
     * deletes them, and onCreate empties the list.
     */
    List selectedStamps = new ArrayList();
    
    /**
     * Runs the removal on a new plain thread; RemoveSelectedTask posts its own UI refresh back.
     */
    public void removeSelectedStamps() {
        new Thread(new RemoveSelectedTask(this)).start();
    }
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the DAO is missing, the exception is only printed and stampDao stays null, so the
		// later loads will fail.
		try {
			stampDao = (StampDao) DaoFactory.getInstance().getDao(
					DaoType.STAMP);
		} catch (NotFoundDaoException e) {
			e.printStackTrace();
		}
		selectedStamps.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so no layout params from a container are applied to the root.
		rootView = inflater.inflate(R.layout.setting_static_stamp_manage, null);
		initViews();
		bindListeners();
		// The stamps list outlives the view, so it is emptied before reloading; otherwise a
		// recreated view would get duplicates.
		stamps.clear();
		loadStamps();
		return rootView;
	}
	
	
}

/*
 * Hosts a two-page stamp management screen, with a StampManageFragment at page 0 and a
 * DiyStampPageFragment at page 1 inside a DiscoverViewPager, switched by two tab labels or by page
 * changes. Edit mode is held in PreferenceStore's edit-delete flag rather than in a field. The
 * right title-bar label toggles that flag, shows or hides the delete button and asks both
 * fragments to redraw their grids. The delete button opens a confirmation whose positive action
 * removes the selected stamps from both pages and then leaves edit mode the same way. Views must
 * be looked up before listeners are attached.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.BaseFragment;
import com.meltavex.tcamera.android.base.activity.BaseStatusBarActivity;
import com.meltavex.tcamera.android.discover.DiscoverViewPager;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.ui.ConfirmDialog;
import com.meltavex.tcamera.android.ui.CustomDialog;

import java.util.ArrayList;

public class SettingStampManageActivity extends BaseStatusBarActivity {
	
	StampManageFragment staticFragment;
	DiyStampPageFragment dynamicFragment;

	public BaseFragment currentFragment;
	
	private ImageView titleBarLeft;
    TextView titleBarRight;
    private TextView staticText;
    private TextView dynamicText;
    ImageView staticImage;
    ImageView dynamicImage;
    
    TextView deleteText;
    
    DiscoverViewPager viewPager;
    
	@Override
	protected View createCustomView() {
		customView = View.inflate(this,
				R.layout.setting_stamp_manage_viewpager, null);
		return customView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullScreen(true);
		
		// initListeners dereferences the views found by initStatusBar, so swapping these two calls
		// would throw a NullPointerException.
		initStatusBar();
		initListeners();
	}

	private void initStatusBar() {
		
		titleBarLeft = (ImageView) findViewById(R.id.stamp_manage_titlebar_left);
        titleBarRight = (TextView) findViewById(R.id.stamp_manage_titlebar_right);
        staticText = (TextView) findViewById(R.id.stamp_manage_static_text);
        dynamicText = (TextView) findViewById(R.id.stamp_manage_dynamic_text);
        staticImage = (ImageView) findViewById(R.id.stamp_manage_static_img);
        dynamicImage = (ImageView) findViewById(R.id.stamp_manage_dynamic_img);
        deleteText=(TextView) findViewById(R.id.stamps_delete);
        viewPager = (DiscoverViewPager) findViewById(R.id.stamp_manage_view_pager);
        
        // When the stored flag is already true, neither this label nor the delete button's
        // visibility is set here, so both keep whatever the layout declares.
        if(!PreferenceStore.getInstance().isEditDeleteStamps()){
        	titleBarRight.setText("编辑");
        }
        
        // List order fixes the page indexes: 0 is the static fragment and 1 the DIY fragment,
        // which the tab listeners and the initial currentFragment below rely on.
        ArrayList fragList = new ArrayList<BaseFragment>();
        staticFragment = new StampManageFragment();
        fragList.add(staticFragment);
        
        dynamicFragment = new DiyStampPageFragment();
        fragList.add(dynamicFragment);
        
        viewPager.setAdapter(new StampManagePagerAdapter(this,getSupportFragmentManager(),fragList));
        viewPager.setCurrentItem(0);
        currentFragment = staticFragment;
        
        viewPager.setOnPageChangeListener(new StampPageChangeListener(this));
	}

	private void initListeners() {
		
		titleBarLeft.setOnClickListener(new View.OnClickListener() {
		    final SettingStampManageActivity activity = SettingStampManageActivity.this;

		    public final void onClick(View view)
		    {
		      // Clearing the flag before finishing keeps edit mode from carrying over into the
		      // next visit when the screen is left through this button.
		      PreferenceStore.getInstance().setEditDeleteStamps(false);
		      this.activity.finishActivity(true, false);
		    }
		});
		
		titleBarRight.setOnClickListener(new View.OnClickListener() {
		    final SettingStampManageActivity activity = SettingStampManageActivity.this;

		    public final void onClick(View view)
		    {
		      // Each tap flips the stored flag and keeps the label and delete button in step with
		      // it; both grids are refreshed after either branch so they redraw under the new
		      // mode.
		      if (!PreferenceStore.getInstance().isEditDeleteStamps())
		      {
		        PreferenceStore.getInstance().setEditDeleteStamps(true);
		        this.activity.titleBarRight.setText("取消");
		        this.activity.deleteText.setVisibility(View.VISIBLE);
		      }
		      else
		      {
		        PreferenceStore.getInstance().setEditDeleteStamps(false);
		        this.activity.titleBarRight.setText("编辑");
		        this.activity.deleteText.setVisibility(View.GONE);
		      }
		      this.activity.staticFragment.refreshStaticGrid();
		      this.activity.dynamicFragment.refreshGrid();
		    }
		});
		
		deleteText.setOnClickListener(new View.OnClickListener() {
		    final SettingStampManageActivity activity = SettingStampManageActivity.this;

		    public final void onClick(View view)
		    {
		      this.activity.showDeleteConfirmDialog();
		    }
		});
		
		staticText.setOnClickListener(new StampTabClickListener(this, 0));
		dynamicText.setOnClickListener(new StampTabClickListener(this, 1));
	}
	
    private CustomDialog confirmDialog;
	/**
	 * Builds a new dialog on every call and keeps the latest one in confirmDialog.
	 */
	final void showDeleteConfirmDialog() {
		ConfirmDialog builder = new ConfirmDialog(this);
		builder.setMessage("确定删除？");
		builder.setPositiveButton(R.string.beforePositiveButtonText, new View.OnClickListener() {
		    final SettingStampManageActivity activity = SettingStampManageActivity.this;

		    public final void onClick(View view)
		    {
		      // Selected stamps are removed from both pages first, then edit mode is left exactly
		      // as the title-bar toggle does, so the grids redraw without the removed items and
		      // outside edit mode.
		      this.activity.staticFragment.removeSelectedStamps();
		      this.activity.dynamicFragment.removeSelected();
		      PreferenceStore.getInstance().setEditDeleteStamps(false);
		      this.activity.titleBarRight.setText("编辑");
		      this.activity.deleteText.setVisibility(View.GONE);
		      this.activity.staticFragment.refreshStaticGrid();
		      this.activity.dynamicFragment.refreshGrid();
		    }
		});
		builder.setNegativeButton(R.string.beforeNegativeButtonText, new View.OnClickListener() {
		    final SettingStampManageActivity activity = SettingStampManageActivity.this;

		    // Cancelling leaves edit mode, the selections and the label untouched.
		    public final void onClick(View view)
		    {
		    }
		});
		confirmDialog = builder.create();
		confirmDialog.show();
	}
	

}

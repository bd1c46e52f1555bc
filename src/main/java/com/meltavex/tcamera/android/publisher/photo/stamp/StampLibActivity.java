/*
 * Runs the stamp mall screen: a banner pager at the top, a horizontal category tab list, and a
 * pager holding one fragment per category. onCreate binds the views, reads the launch extras and
 * builds two API callbacks. It can also open a group fragment on top, and then starts a
 * cache-loading task. Each callback parses its reply only while its list is still empty, builds
 * that part of the UI on the main thread, and saves the raw JSON through the stamp DAO. The tab
 * list and the category pager keep each other in step through currentCategoryPosition.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.activity.BaseStatusBarActivity;
import com.meltavex.tcamera.android.dao.DaoFactory;
import com.meltavex.tcamera.android.dao.DaoType;
import com.meltavex.tcamera.android.dao.NotFoundDaoException;
import com.meltavex.tcamera.android.dao.StampJsonDao;
import com.meltavex.tcamera.android.publisher.view.AdapterListView;
import com.meltavex.tcamera.android.publisher.view.HListView;
import com.meltavex.tcamera.android.publisher.view.OnItemClickListener;
import com.meltavex.tcamera.android.thirdPart.share.weibo.WeiboManager;
import com.meltavex.tcamera.android.ui.view.AutoScrollViewPager;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class StampLibActivity extends BaseStatusBarActivity{

	private ImageView leftImage;
	private TextView titleText;
	private AutoScrollViewPager bannerPager;
	HListView categoryList;
	ViewPager stampPager;
	StampParser stampParser;
	/**
	 * These lists start empty so that the size checks in onStart, onStop and setupBanner work
	 * before any reply arrives.
	 */
	List categories = new ArrayList();
	List banners = new ArrayList();
	/**
	 * Index of the selected category page. The tab click handler and the pager listener both
	 * compare against it to skip moves to the page already shown.
	 */
	int currentCategoryPosition;
	StampGridAdapter bannerAdapter;
	StampTabAdapter categoryAdapter;
	private StampPagerAdapter pagerAdapter;
	private int fromCode;
	StampJsonDao stampJsonDao;
	RadioGroup bannerPoints;
	/**
	 * Left padding, in pixels, placed before each banner dot.
	 */
	private int pointPadding = 5;
	ResultCallback categoryCallback;
	ResultCallback bannerCallback;
	/**
	 * One fragment per category, in the same order as categories, built in setupCategories.
	 */
	Fragment[] fragments;
	/**banner 当前的position**/
	private int bannerPosition;
	private long groupId;
	
	private void initViews() {
		leftImage = (ImageView) findViewById(R.id.left_iv);
		titleText = (TextView) findViewById(R.id.middle_tv);
		bannerPager = (AutoScrollViewPager) findViewById(R.id.id_stickynavlayout_topview);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)bannerPager.getLayoutParams();
		// The banner spans the device's short side at a 750:340 ratio; for example, a 1080-pixel
		// side gives a height of 1080 * 340 / 750 = 489 after integer division.
		params.width = DeviceInfo.shortSide;
		params.height = params.width * 340 / 750;
		categoryList = (HListView) findViewById(R.id.id_stickynavlayout_indicator);
		stampPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
		
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titleText.setText(R.string.stamp_mall);
		bannerPoints = (RadioGroup) findViewById(R.id.banner_point_gp);
	}
	
	private void initData() {
		Intent intent = getIntent();
		// With no extras, from_code defaults to 1 and the group id to -1; onCreate opens a group
		// page only when from_code is 3 and the id is not -1.
		fromCode = intent.getIntExtra("from_code", 1);
		groupId = intent.getLongExtra("value_group_id", -1);
		stampParser = new StampParser();
		try {
			// If the DAO lookup fails, stampJsonDao stays null and the later insert calls in the
			// callbacks would throw.
			stampJsonDao = (StampJsonDao) DaoFactory.getInstance().getDao(DaoType.STAMP_JSON);
		} catch (NotFoundDaoException e) {
			e.printStackTrace();
		}
		
		bannerCallback = new ResultCallback() {
			@Override
			public void onResult(RequestContext requestContext, JsonValue result) { 
				if(result instanceof JsonObject) {
					JsonObject jsonObject = (JsonObject) result;
					if(AppUtils.isSuccess(requestContext, jsonObject)) {
                        
                        // Only the first successful reply fills the banner; later replies just
                        // store the fresh JSON.
                        if(banners == null || banners.size() == 0) {
                            banners = stampParser.parseContentStamps(jsonObject);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setupBanner();
                                }
                            });
                        }
						stampJsonDao.insert(StampLibActivity.this, "type_stamp_lib_banner", jsonObject.toJsonString());
					}
				}
			}
		};
		
		categoryCallback = new ResultCallback() {
			@Override
			public void onResult(RequestContext requestContext, JsonValue result) { 
				if(result instanceof JsonObject) {
					JsonObject jsonObject = (JsonObject) result;
					if(com.meltavex.tcamera.android.utils.AppUtils.isSuccess(requestContext, jsonObject)) {
						// As with the banner, only the first successful reply builds the tabs and
						// pages; each reply is still stored below.
						if(categories == null || categories.size() == 0) {
							categories = stampParser.parseCategories(jsonObject);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setupCategories();
								}
							});
						}
						stampJsonDao.insert(StampLibActivity.this, "type_stamp_lib_category", jsonObject.toJsonString());
					}
				}
			}
		};
	}

	/**
	 * 初始化顶部banner，多于一张时自动轮播并显示页点
	 */
	final void setupBanner() {
        // A single banner is a static page. Two or more enable selection, start at item 1, draw
        // the dots and auto-scroll at interval 6000. An empty list leaves the pager untouched.
        if(banners.size() == 1) {
            bannerAdapter = new StampGridAdapter(this,banners);
            bannerPager.setAdapter(bannerAdapter);
        }else if(banners.size() > 0 ) {
            bannerAdapter = new StampGridAdapter(this,banners);
            bannerAdapter.setSelectable(true);
            bannerPager.setAdapter(bannerAdapter);
            // Starting at item 1 matches the (position - 1) mapping in onPageSelected, so item 1
            // lights dot 0.
            bannerPager.setCurrentItem(1,false);
            updateBannerPoints();
            Log.d("jdoe", "mBannerVP.getCurrentItem();" + bannerPager.getCurrentItem());
            bannerPager.setInterval(6000);
            bannerPager.startAutoScroll();
            bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int arg0) {
                    // Maps a pager position to a dot: with a stamp count of 3, positions 1, 2, 3
                    // and 4 give 0, 1, 2 and 0, while position 0 gives -1 % 3 = -1, which the
                    // check below rejects.
                    final int index = (arg0 - 1) % bannerAdapter.getStampCount();
                    if(index < 0 || index > banners.size()) {
                        return;
                    }
                    Log.d("jdoe", "mBannerVP.onPageSelected();" + arg0 + "index" + index);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Lights only the dot at index and resets all the others.
                            for (int i = 0; i < bannerPoints.getChildCount(); i++) {
                                ImageView child = (ImageView) bannerPoints.getChildAt(i);
                                if (i == index) {
                                    child.setImageResource(R.drawable.hot_groups_gallery_radio_selected);
                                } else {
                                    child.setImageResource(R.drawable.hot_groups_gallery_radio_normal);
                                }
                            }
                        }
                    });
                }
            });

        }

	}
	
	/**
	 * 初始化所有TAB对应的Fragment
	 */
	final void setupCategories() {
		categoryAdapter = new StampTabAdapter(this, categories);
		categoryList.setAdapter(categoryAdapter);
		// A tab tap only moves the pager; the pager listener below then highlights the tab and
		// updates currentCategoryPosition.
		categoryList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterListView view, View child, int position, long id) {
				if(currentCategoryPosition != position) {
					stampPager.setCurrentItem(position, false);
				}
			}
		});
		
		fragments = new Fragment[categories.size()];
		for(int i = 0; i < categories.size(); i ++) {
			IdNamePair category = (IdNamePair)categories.get(i);
			// A category with id 0 gets the StampFragmentFactory page; every other id gets a
			// category page for that id.
			if(0 == category.id) {
				fragments[i] = StampFragmentFactory.newInstance();
			}else {
				fragments[i] = StampCategoryFragment.newInstance(category.id);
			}
		}
		
		pagerAdapter = new StampPagerAdapter(this, getSupportFragmentManager());
		stampPager.setAdapter(pagerAdapter);
		stampPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if(currentCategoryPosition != position) {
					categoryAdapter.setSelectedIndex(position);
					// This offset centres the chosen tab: with a 1080-pixel short side and a
					// 200-pixel tab, it is 540 - 100 = 440 pixels from the left, scrolled over
					// 300.
					int selectedOffset = DeviceInfo.shortSide / 2 - categoryAdapter.getTabWidth() / 2;
					categoryList.smoothScrollToPositionFromLeft(position, selectedOffset, 300);
					currentCategoryPosition = position;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0,float arg1,int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});

		// The pager opens on the second category when there are at least two. Because
		// currentCategoryPosition starts at 0, this move fires onPageSelected and highlights tab
		// 1.
		if(categories != null && categories.size() > 1) {
			stampPager.setCurrentItem(1, false);
		}
	}
	
	/**
	 * 更新当前的点
	 */
	private void updateBannerPoints() {
        bannerPoints.setVisibility(View.GONE);
        if(bannerAdapter != null) {
            int count = bannerAdapter.getStampCount();
            Log.d("jdoeStampLibycount", count+"page"+bannerPosition);
            bannerPoints.setVisibility(View.VISIBLE);
            //真正的位置那个index就等于bannerPosition％count
            int index =  bannerPosition%count;
            // Dots are drawn only for two or more stamps; with one, the dot group is made visible
            // but nothing is added.
            if(count > 1) {
                for(int i = 0; i < count; i++) {
                    ImageView point = new ImageView(this);
                    if(i == index) {
                        point.setImageResource(R.drawable.hot_groups_gallery_radio_selected);
                    }else {
                        point.setImageResource(R.drawable.hot_groups_gallery_radio_normal);
                    }
                    point.setPadding(pointPadding, 0, 0, 0);
                    bannerPoints.addView(point);
                }

            }
        }
	}
	
	@Override
	protected View createCustomView() {
		customView = View.inflate(this, R.layout.activity_stamp_lib, null);
		return customView;
	}
	
	@Override
	public void finish() {
		// Finishing goes through the base class's finishActivity with fixed flags; the back arrow
		// lands here as well.
		super.finishActivity(true, false);
	}

	public int getFromCode() {
		return fromCode;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	try {
    		// An exception from the Weibo SSO handler is printed and swallowed, so the base class
    		// still receives the result.
    		WeiboManager.getInstance(this).getSsoHandler(this).authorizeCallBack(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}

    	
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// initViews has to run before initData and the fragment add, because setupBanner,
    	// setupCategories and the callbacks use the bound views.
    	initViews();
    	initData();
        //设置初始页面是贴纸分组信息
        if(fromCode == 3 && groupId != -1) {
            Log.d("Alex","groupId = " + groupId);
            FragmentManager manager = getSupportFragmentManager();
            StampGroupFragment fragment = StampGroupFragment.newInstance(new StampGroupInfo(groupId ,-1 , "" , 0 , 0));
            // The group page is pushed onto the back stack under its class name, so back pops it
            // and shows the mall underneath.
            manager.beginTransaction().add(R.id.fragmentContainer, fragment).addToBackStack(fragment.getClass().getSimpleName()).commit();
        }
        new LoadStampLibCacheTask(this).execute(new Void[0]);
    }

	@Override
	protected void onStart() {
		super.onStart();
		// Auto-scroll is started and stopped only for more than one banner, the same case in which
		// setupBanner starts it.
		if(banners.size() > 1) {
			bannerPager.startAutoScroll();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(banners.size() > 1) {
			bannerPager.stopAutoScroll();
		}
	}
}

/*
 * Shows one sticker group as a panel that slides up over the screen, holding the group's sticker
 * grid and a status button that reflects how many of its stickers are downloaded. newInstance puts
 * the group in the fragment arguments, onCreate reads it back, onCreateView builds the views, and
 * onViewCreated then starts a LoadStampsTask. Tapping the status area does one of three things: it
 * shows a login dialog, starts a group download through StampManager with this fragment passed
 * along, or hands the selected stamps to a photo picker or back to the calling activity. The
 * download callbacks, onResume and the status click all lead back to refreshStatus, which compares
 * downloadedCount with stampCount.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.base.activity.BaseStatusBarActivity;
import com.meltavex.tcamera.android.base.BaseFragment;
import com.meltavex.tcamera.android.dao.StampDao;
import com.meltavex.tcamera.android.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.tcamera.android.oplog.OpLog;
import com.meltavex.tcamera.android.publisher.photo.PhotoPickerLauncher;
import com.meltavex.tcamera.android.publisher.photo.ThirdLoginDialog;
import com.meltavex.tcamera.android.publisher.photo.ThirdLoginDialogBuilder;
import com.meltavex.tcamera.android.publisher.stampdownload.StampManager;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DensityUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class StampGroupFragment extends BaseFragment implements
		View.OnClickListener, GroupSelectListener {

	private View transparentBg;
	private LinearLayout contentLayout;
	private LinearLayout normalContentLayout;
	private View rootView;
	AutoAttachRecyclingImageView groupImage;
	TextView titleText, summaryText;
	private FrameLayout downloadStatusLayout;
	ImageView downloadStatusIcon;
	TextView useText;
	ImageView lockIcon;
	private PullToRefreshGridView stampGrid;
	/**
	 * 下载或者加载表情时的动画
	 */
	RelativeLayout progressBarLayout;
	/**
	 * Read from the arguments in onCreate. Its downloadedCount is read with get() and compared
	 * with stampCount to pick the status shown and the action taken on tap.
	 */
	StampGroupInfo groupInfo;
	StampParser stampLoader;
	GroupStampAdapter stampAdapter;
	Stamp selectedStamp;
	List stamps;
	StampDao stampDao;
	/**
	 * Passed to StampManager.downloadStampGroup and later sent on as the "stamp_list" bundle entry
	 * or the "group_stamp" intent extra once the whole group is downloaded.
	 */
	ArrayList selectedStamps = new ArrayList();
	BaseFragmentActivity hostActivity;
	/**
	 * Each of these four callbacks is built with this fragment as its only argument when the
	 * fragment is constructed.
	 */
	StampGroupWeiboLoginListener downloadCallback = new StampGroupWeiboLoginListener(this);
	StampRefreshCallback loadCallback = new StampRefreshCallback(this);
	ShareActionListener retryCallback = new ShareActionListener(this);
	ShareResultHandler refreshCallback = new ShareResultHandler(this);
	RelativeLayout thirdLoginLayout;
	ImageView thirdLoginBgIcon;

	/**
	 * These five listeners are created again each time showUnlockDialog runs; see that method for
	 * the dialog slot each one fills.
	 */
	private QqShareClickListener loginListener;
	private WechatShareClickListener cancelListener;
	private WeiboShareClickListener dismissListener;
	private OpenStampMallClickListener thirdLoginListener;
	private DismissPopupClickListener closeListener;

	/**
	 * Stays null until showUnlockDialog first runs, which is why onResume checks for null before
	 * dismissing it.
	 */
	ThirdLoginDialog stampDialog;

	/**
	 * Because it is set on the normal content layout, taps inside the panel land here and not on
	 * views behind it. The switch has only a default case, so every such click does nothing.
	 */
	private View.OnClickListener rootClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}
	};

	/**
	 * Stores the group under "arg_stamp_group_info", the same key onCreate reads. Keeping it in
	 * the arguments lets it survive when the framework recreates the fragment.
	 */
	public static StampGroupFragment newInstance(StampGroupInfo stampGroupInfo) {
		StampGroupFragment fragment = new StampGroupFragment();
		Bundle args = new Bundle();
		args.putParcelable("arg_stamp_group_info",
				stampGroupInfo);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Runs from onCreateView, after onCreate has built stampAdapter, so the grid gets a non-null
	 * adapter. Pull-to-refresh is turned off, and the content panel starts sliding up as soon as
	 * the views are found.
	 */
	private void initViews() {
		transparentBg = rootView.findViewById(R.id.transparent_bg);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.content_ll);
		normalContentLayout = (LinearLayout) rootView
				.findViewById(R.id.normal_content_main_layout);
		groupImage = (AutoAttachRecyclingImageView) rootView
				.findViewById(R.id.group_iv);
		titleText = (TextView) rootView.findViewById(R.id.title_tv);
		summaryText = (TextView) rootView.findViewById(R.id.summary_tv);
		downloadStatusLayout = (FrameLayout) rootView
				.findViewById(R.id.down_status_fl);
		downloadStatusIcon = (ImageView) rootView.findViewById(R.id.down_status_iv);
		useText = (TextView) rootView.findViewById(R.id.use_tv);
		lockIcon = (ImageView) rootView.findViewById(R.id.down_lock_iv);
		stampGrid = (PullToRefreshGridView) rootView
				.findViewById(R.id.stamp_group_gv);
		stampGrid.setMode(PullToRefreshBase.Mode.DISABLED);
		stampGrid.setAdapter(stampAdapter);
		progressBarLayout = (RelativeLayout) rootView.findViewById(R.id.progress_bar_ll);
		contentLayout.startAnimation(createSlideAnimation(true));
		thirdLoginLayout = (RelativeLayout) rootView.findViewById(R.id.third_logining_bg_layout);
		thirdLoginBgIcon = (ImageView) rootView.findViewById(R.id.third_login_bg_iv);
	}

	/**
	 * Builds a new dialog on each call. The QQ slot gets loginListener, WeChat gets
	 * cancelListener, Weibo gets dismissListener, phone gets thirdLoginListener and cancel gets
	 * closeListener.
	 */
	final void showUnlockDialog(StampGroupInfo groupInfo) {
		ThirdLoginDialogBuilder builder = new ThirdLoginDialogBuilder(
				hostActivity);
		builder.setDrawable(hostActivity.getResources().getDrawable(
				R.drawable.group_stamp_locked_dialog_bg));
		builder.setTip(hostActivity.getResources().getString(
				R.string.login_can_unlock_group_stamps));

		loginListener = new QqShareClickListener(
				this);

		dismissListener = new WeiboShareClickListener(
				this);

		cancelListener = new WechatShareClickListener(
				this);

		thirdLoginListener = new OpenStampMallClickListener(
				this);

		closeListener = new DismissPopupClickListener(
				this);

		builder.setQqListener(loginListener);
		builder.setWxListener(cancelListener);
		builder.setWeiboListener(dismissListener);
		builder.setPhoneListener(thirdLoginListener);
		builder.setCancelListener(closeListener);

		stampDialog = builder.build();
		stampDialog.show();
	}

	/**
	 * A tap on the transparent background has the same effect as onBackPressed: it pops the back
	 * stack and, on BaseStatusBarActivity hosts, calls applyFullAlphaColor.
	 */
	private void bindListeners() {
		normalContentLayout.setOnClickListener(rootClickListener);
		transparentBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hostActivity.getSupportFragmentManager().popBackStack();
				if (hostActivity instanceof BaseStatusBarActivity) {
					((BaseStatusBarActivity) hostActivity)
							.applyFullAlphaColor();
				}
			}
		});
	}

	/**
	 * Branches on the download count. For example, with stampCount 12: a count of 0 downloads the
	 * group or shows the dialog, a count of 12 uses the stamps, and a count of 5 matches the empty
	 * last branch, so nothing happens.
	 */
	private void onDownloadClick() {
		int downloaded = groupInfo.downloadedCount.get();
		if (downloaded == 0) { // 0未下载
			// Group state 3 combined with no logged-in user is the same test refreshStatus uses to
			// show the lock icon.
			if (groupInfo.state == 3
					&& !AppUtils.isLoggedIn(hostActivity)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showUnlockDialog(groupInfo);
					}
				});
			} else {
				// This fragment is passed as the third argument, so it is notified through the
				// onGroupDownload callbacks below.
				StampManager.downloadStampGroup(selectedStamps,
						groupInfo, this);
			}
		} else if (downloaded == groupInfo.stampCount) {
			// Only StampLibActivity hosts act on a full group. From-codes 1 and 3 open the photo
			// picker, code 2 returns the stamps as the activity result, and any other code does
			// nothing.
			if (hostActivity instanceof StampLibActivity) {
				switch (((StampLibActivity) hostActivity).getFromCode()) {
					case 1:
					case 3:
							Bundle bundle = new Bundle();
							bundle.putParcelableArrayList("stamp_list", selectedStamps);
							int flags = PhotoPickerLauncher.getDefaultFlags();
							// Starts from the picker's default flags, clears flag 16, and asks for
							// single-photo mode.
							flags = PhotoPickerLauncher.clearFlags(flags, 16);
							bundle.putBoolean("is_single_photo", true);
							hostActivity.startFragment(flags, bundle, 0);
						break;
					case 2:
							Intent intent = new Intent();
							intent.putParcelableArrayListExtra("group_stamp", selectedStamps);
							hostActivity.setResult(Activity.RESULT_OK, intent);
							hostActivity.finishActivity(true, false);
						break;
				}
			}
		} else if (downloaded > 0 && downloaded < groupInfo.stampCount) {

		}
	}

	/**
	 * Each branch leaves exactly one of useText, downloadStatusIcon and lockIcon visible. A count
	 * below 0 or above stampCount matches no branch and leaves the views as they were.
	 */
	final void refreshStatus() {
		int downloaded = groupInfo.downloadedCount.get();
		if (downloaded == 0) { // 未下载
			if (groupInfo.state == 3
					&& !AppUtils.isLoggedIn(hostActivity)) {
				useText.setVisibility(View.GONE);
				downloadStatusIcon.setVisibility(View.GONE);
				lockIcon.setVisibility(View.VISIBLE);
			}

			else {
				lockIcon.setVisibility(View.GONE);
				downloadStatusIcon.setVisibility(View.VISIBLE);
				useText.setVisibility(View.GONE);
				downloadStatusIcon.clearAnimation();
				downloadStatusIcon
						.setImageResource(R.drawable.group_stamp_undownload_ic);
			}
		} else if (downloaded == groupInfo.stampCount) { // 已下载
			// clearAnimation here and in the not-downloaded branch stops the spinner started in
			// the in-progress branch.
			downloadStatusIcon.clearAnimation();
			downloadStatusIcon.setVisibility(View.GONE);
			useText.setVisibility(View.VISIBLE);
			lockIcon.setVisibility(View.GONE);
		} else if (downloaded > 0
				&& downloaded < groupInfo.stampCount) { // 下载中
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					useText.setVisibility(View.GONE);
					lockIcon.setVisibility(View.GONE);
					downloadStatusIcon.setVisibility(View.VISIBLE);
					downloadStatusIcon
							.setImageResource(R.drawable.group_stamp_download_ic);
					// The spinner starts only when none is running, so repeated progress callbacks
					// do not restart the rotation from 0.
					if (downloadStatusIcon.getAnimation() == null) {
						Log.d("getAnimation", "startAnimation");
						RotateAnimation rotateAnimation = new RotateAnimation(
								0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						rotateAnimation.setDuration(500);
						// Each turn lasts 500 ms and repeats Integer.MAX_VALUE times, so the
						// spinner runs until clearAnimation is called.
						rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
						rotateAnimation
								.setRepeatMode(Animation.RESTART);

						downloadStatusIcon.clearAnimation();
						downloadStatusIcon
								.startAnimation(rotateAnimation);
					}
				}
			});
		}

		// The click listener is attached on every refresh, including states where onDownloadClick
		// then does nothing.
		downloadStatusLayout.setOnClickListener(this);
	}

	/**
	 * Does its work only while the overlay is gone, so repeated calls do not restart the
	 * animation. It closes the unlock dialog, then turns the background icon from 0 to 180 degrees
	 * once a second, over and over.
	 */
	final void showThirdLogin() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (thirdLoginLayout.getVisibility() == View.GONE) {
					if (stampDialog.isShowing()) {
						stampDialog.dismiss();
					}
					thirdLoginLayout.setVisibility(View.VISIBLE);
					thirdLoginBgIcon.clearAnimation();
					RotateAnimation rotateAnimation = new RotateAnimation(0,
							180, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					rotateAnimation.setDuration(1000);
					rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
					rotateAnimation.setRepeatMode(Animation.RESTART);
					thirdLoginBgIcon.startAnimation(rotateAnimation);
				}
			}
		});
	}

	/**
	 * Hides the overlay only if it is visible. The icon's animation is not cleared here.
	 */
	final void hideThirdLogin() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (thirdLoginLayout.getVisibility() == View.VISIBLE) {
					thirdLoginLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Logs only when both the group and its groupId are present, and sends the groupId as the
	 * event value.
	 */
	final void reportGroupCount() {
		if (this.groupInfo != null && this.groupInfo.groupId != null) {
			String temp = "贴纸商城各个锁定分组登录返回的数量，以组为单位区分 埋点";
			Log.d("jdoe setCount", temp);

			OpLog.forKey("Tc").setAction("Ab").setValue(groupInfo.groupId).commit();
		}
	}

	/**
	 * The offset is DeviceInfo.longSide minus 170dp in pixels. For example, if longSide is 1920
	 * and dipToPx(170) gives 510, the offset is 1410, and with in=true the panel slides from 1410
	 * px below up to its place in 200 ms.
	 */
	public Animation createSlideAnimation(boolean in) {
		AppUtils.log((Object) "StampGroupFragment", "onCreateAnimation");
		Animation animation = null;
		int yoffset = DeviceInfo.longSide - DensityUtils.dipToPx(170.0F);
		if (in) {
			animation = new TranslateAnimation(0, 0, yoffset, 0);
		} else {
			animation = new TranslateAnimation(0, 0, 0, yoffset);
		}
		animation.setDuration(200);
		animation.setInterpolator(new DecelerateInterpolator());
		return animation;
	}

	/**
	 * All three download callbacks just call refreshStatus, which reads the shared groupInfo and
	 * ignores the argument.
	 */
	@Override
	public void onGroupDownloadStart(StampGroupInfo stampGroupInfo) {
		refreshStatus();
	}

	@Override
	public void onGroupDownloadProgress(StampGroupInfo stampGroupInfo) {
		refreshStatus();
	}

	@Override
	public void onGroupDownloadComplete(StampGroupInfo stampGroupInfo) {
		refreshStatus();
	}

	/**
	 * Returns true after popping the back stack, mirroring the background tap in bindListeners.
	 */
	@Override
	public boolean onBackPressed() {
		hostActivity.getSupportFragmentManager().popBackStack();
		if (hostActivity instanceof BaseStatusBarActivity) {
			((BaseStatusBarActivity) hostActivity).applyFullAlphaColor();
		}
		return true;
	}

	/**
	 * Only the download status area, registered in refreshStatus, has a case here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.down_status_fl:
			onDownloadClick();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.log((Object) "StampGroupFragment", "onCreate");
		// The cast requires the host to be a BaseFragmentActivity. groupInfo stays null when no
		// arguments were set, so the fragment should be created through newInstance.
		hostActivity = (BaseFragmentActivity) getActivity();
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			groupInfo = (StampGroupInfo) bundle
					.getParcelable("arg_stamp_group_info");
		}

		stampLoader = new StampParser();
		stampAdapter = new GroupStampAdapter(hostActivity);
		stampDao = new StampDao();
	}

	/**
	 * Returns no transition animation; the slide-in is started directly in initViews.
	 */
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		return null;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup parent, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_stamp_group, null);
		initViews();
		bindListeners();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppUtils.log((Object) "StampGroupFragment", "onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AppUtils.log((Object) "StampGroupFragment", "onDestroyView");
	}

	@Override
	public void onPause() {
		super.onPause();
		AppUtils.log((Object) "StampGroupFragment", "onPause");
	}

	/**
	 * Dismisses any unlock dialog left open, for example after leaving the screen to log in, and
	 * refreshes the status so changes made while paused are shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (stampDialog != null && stampDialog.isShowing()) {
			stampDialog.dismiss();
		}
		refreshStatus();
	}

	@Override
	public void onStop() {
		super.onStop();
		AppUtils.log((Object) "StampGroupFragment", "onStop");
	}
	
	/**
	 * Starts LoadStampsTask with no parameters after the view exists, so the task works with views
	 * that are already set up.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LoadStampsTask task = new LoadStampsTask(this);
		task.execute(new Void[0]);
	}

}

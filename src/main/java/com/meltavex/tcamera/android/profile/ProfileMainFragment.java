/*
 * Builds the profile screen: a pull-to-refresh list whose header shows the avatar, level,
 * login-day count and experience progress, and whose rows are the user's photos and short videos
 * fetched page by page. onCreateView inflates both layouts, finds and sizes the views, attaches
 * listeners, registers broadcast receivers and starts a refresh. Helper classes built with this
 * fragment handle clicks, broadcasts and API results, and reach its package-visible fields. The
 * logged-in display and the refresh in onResume and refreshProfile run only when
 * DeviceInfo.startTime is nonzero; when it is zero, initViews shows only the logged-out layout.
 */
package com.meltavex.tcamera.android.profile;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.dao.CardDao;
import com.meltavex.tcamera.android.img.recycling.ImageLoadOptions;
import com.meltavex.tcamera.android.img.recycling.view.RoundedImageView;
import com.meltavex.tcamera.android.login.LoginFragment;
import com.meltavex.tcamera.android.oplog.OpLog;
import com.meltavex.tcamera.android.publisher.photo.ImageUriCallback;
import com.meltavex.tcamera.android.publisher.photo.PhotoPickerLauncher;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.ui.ConfirmDialog;
import com.meltavex.tcamera.android.ui.animator.RewardHelper;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.android.view.ThresholdScrollLoadListener;
import com.meltavex.tcamera.android.view.OnPullDownListener;
import com.meltavex.tcamera.android.view.RenrenPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Overrides the login hooks of ThirdPartLoginFragment and acts as the list's OnPullDownListener,
 * so the pull list calls onRefresh and onLoadMore here.
 */
public class ProfileMainFragment extends ThirdPartLoginFragment implements OnPullDownListener {
    private RelativeLayout backButton;
    private RelativeLayout settingButton;
    private ImageView registerPhoneButton;
    RelativeLayout headImgLayout;
    RoundedImageView headImage;
    private ImageView uploadButton;

    RelativeLayout unloginLayout;
    LinearLayout loggingInLayout;
    RenrenPullToRefreshListView pullListView;
    ListView listView;
    private View headerView;

    /**
     * Shares the items list with the list view; initViews creates both and sets this adapter as
     * the list's adapter.
     */
    ProfilePhotoAdapter adapter;
    private final String defaultHeadUrl = "http://img.example/wap/figure/head100.png";

    TextView levelText;
    TextView continuousLoginText;
    ProgressBar progressBar;
    TextView currentExpText;
    TextView totalExpText;
    private ImageView achievementButton;
    private ImageView doubtButton;
    RelativeLayout getMoreExLayout;
    private ImageView closeButton;
    private LinearLayout newCardTip;
    private ImageView cardBubble;

    //提示
    LinearLayout emptyTipLayout;

    // photoGallery
    private RelativeLayout emptyPhotoLayout;
    /**
     * The same list instance is handed to ProfilePhotoAdapter in initViews, so the adapter
     * displays whatever is stored here.
     */
    List<PhotoItem> items;
    /**
     * Set to 1 by refreshProfile before each first-page load.
     */
    int requestPage;
    boolean isFirstPage;
    boolean isLoadingMore;
    /**
     * Replaced with a new launcher on every openPicker call, so it holds only the most recent
     * picker.
     */
    private PhotoPickerLauncher galleryLauncher;

    private final int horizontalPadding = AppUtils.dpToPx(14);
    private final int itemSpacing = AppUtils.dpToPx(10);


    /**
     * Splits the screen's short side into three equal cells after two gaps and both side paddings;
     * for example, a short side of 1080 px with 30 px spacing and 42 px padding gives (1080 - 60 -
     * 84) / 3 = 312 px.
     */
    private final int itemWidth = (DeviceInfo.shortSide - 2 * itemSpacing - 2 * horizontalPadding) / 3;


    // 加载计数 -- 短视频
    int shortVideoCount = 0;

    // 加载计数 -- 图片
    int photoCount = 0;

    // 每页获取条数
    int pageSize = 18;
    // 图片数量
    int photoWholeSize;
    // 视频数量
    int videoWholeSize;
    // 总数量
    int totalCount;
    // 页数
    int loadedPages;

    /**
     * Builds the launcher from the hosting activity, so this must be called while the fragment is
     * attached to a BaseFragmentActivity.
     */
    final void openPicker(int flags, Bundle params, int maxSelectable, int requestCode) {
        galleryLauncher = new PhotoPickerLauncher((BaseFragmentActivity) getActivity());
        galleryLauncher.pickPhotos(flags, params, maxSelectable, requestCode);
    }

    /**
     * Each receiver gets this fragment, so it can act on the fields above when its broadcast
     * arrives; all four are unregistered in onDestroy.
     */
    private BroadcastReceiver finishReceiver = new LoginFinishReceiver(this);

    private BroadcastReceiver listUpdateReceiver = new ListUpdateReceiver(this);

    private BroadcastReceiver logoutReceiver = new ProfileLogoutReceiver(this);

    private BroadcastReceiver galleryDeleteReceiver = new GalleryDeleteReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once per fragment creation, unlike the three in registerReceivers, which run
        // every time onCreateView runs.
        getActivity().registerReceiver(galleryDeleteReceiver, new IntentFilter("GALLERY_DELETE_PHOTO"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.profile_main_fragment_layout, null);
        // The header is inflated separately because initViews reads its child views and adds it to
        // the list as a header.
        headerView = inflater.inflate(R.layout.profile_login_head_layout, null);
        // Order matters: initViews needs rootView and headerView, bindListeners needs the views it
        // found, and refreshProfile runs last, when the list and adapter exist.
        initViews();
        bindListeners();
        registerReceivers();
        refreshProfile();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each unregister is guarded by a null check on the activity, because getActivity()
        // returns null once the fragment is detached.
        if (getActivity() != null && galleryDeleteReceiver != null) {
            getActivity().unregisterReceiver(galleryDeleteReceiver);
        }
        if (getActivity() != null && listUpdateReceiver != null) {
            getActivity().unregisterReceiver(listUpdateReceiver);
        }
        if (getActivity() != null && logoutReceiver != null) {
            getActivity().unregisterReceiver(logoutReceiver);
        }
        if (getActivity() != null && finishReceiver != null) {
            getActivity().unregisterReceiver(finishReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a nonzero startTime triggers the card-tip update, the profile-info request and the
        // logged-in UI on resume.
        if (DeviceInfo.startTime != 0) {
            updateNewCardTip();
            ApiClient.getIndividualInfo(loadCallback);
            getActivity().runOnUiThread(new ResumeLoggedInRunnable(this));
        }
    }

    /**
     * Called from onCreateView, so each view creation registers these three receivers again.
     */
    public void registerReceivers() {
        getActivity().registerReceiver(listUpdateReceiver, new IntentFilter("update_listView"));
        getActivity().registerReceiver(logoutReceiver, new IntentFilter(getString(R.string.action_log_out)));
        getActivity().registerReceiver(finishReceiver, new IntentFilter(LoginFragment.finishLoginAction));
    }

    // 选取头像后上传
    ImageUriCallback photoPickListener = new AvatarPickCallback(this);

    @Override
    protected void initViews() {
        super.initViews();

        unloginLayout = (RelativeLayout) rootView.findViewById(R.id.profile_unlogin_layout);
        unloginLayout.setVisibility(View.GONE);
        loggingInLayout = (LinearLayout) rootView.findViewById(R.id.during_login_layout);
        loggingInLayout.setVisibility(View.GONE);
        backButton = (RelativeLayout) rootView.findViewById(R.id.profile_back);

        settingButton = (RelativeLayout) rootView.findViewById(R.id.profile_setting);
        registerPhoneButton = (ImageView) rootView.findViewById(R.id.register_phone);
        pullListView = (RenrenPullToRefreshListView) rootView.findViewById(R.id.profile_login_layout);
        pullListView.setVisibility(View.GONE);
        // Pull-to-refresh is switched off, which is why onRefresh is empty; load-more starts
        // disabled, with automatic loading already set for when it is enabled.
        pullListView.setRefreshEnabled(false);
        pullListView.setAutoLoadMore(true);
        pullListView.disableLoadMore();
        listView = (ListView) pullListView.getRefreshableView();

        headImgLayout = (RelativeLayout) headerView.findViewById(R.id.profile_img_layout);
        headImage = (RoundedImageView) headerView.findViewById(R.id.profile_head_img);
        uploadButton = (ImageView) headerView.findViewById(R.id.profile_upload);
        items = new ArrayList<PhotoItem>();
        adapter = new ProfilePhotoAdapter(getActivity(), items);
        // The header is added before setAdapter because older ListView versions throw if
        // addHeaderView is called after an adapter has been set.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        levelText = (TextView) headerView.findViewById(R.id.profile_level_text);
        continuousLoginText = (TextView) headerView.findViewById(R.id.profile_continuous_login_day_count);
        progressBar = (ProgressBar) headerView.findViewById(R.id.profile_progressbar);
        currentExpText = (TextView) headerView.findViewById(R.id.profile_current_experience);
        totalExpText = (TextView) headerView.findViewById(R.id.profile_total_experience);
        achievementButton = (ImageView) headerView.findViewById(R.id.profile_card_achievement);
        doubtButton = (ImageView) headerView.findViewById(R.id.profile_doubt_btn);
        newCardTip = (LinearLayout) headerView.findViewById(R.id.profile_new_card_tip);
        cardBubble = (ImageView) headerView.findViewById(R.id.profile_card_bubble);
        getMoreExLayout = (RelativeLayout) rootView.findViewById(R.id.profile_get_more_ex_layout);
        closeButton = (ImageView) rootView.findViewById(R.id.levelup_introduction_close_btn);

        // 空的图片提示view
        emptyTipLayout = (LinearLayout) headerView.findViewById(R.id.profile_empty_tip_layout);
        emptyTipLayout.setVisibility(View.GONE);
        emptyPhotoLayout = (RelativeLayout) headerView.findViewById(R.id.profile_empty_photo);
        // Makes the empty-photo placeholder a square one itemWidth wide, so it matches a single
        // grid cell.
        ViewGroup.LayoutParams params = emptyPhotoLayout.getLayoutParams();
        params.width = itemWidth;
        params.height = itemWidth;
        emptyPhotoLayout.setLayoutParams(params);
        Log.d("QXM", "user_id: " + DeviceInfo.startTime + "accont: " + DeviceInfo.lastName + "head_url: " + DeviceInfo.lastTag);
        // A zero startTime shows only the logged-out layout; the list stays hidden because it was
        // set GONE above.
        if (DeviceInfo.startTime == 0) {
            unloginLayout.setVisibility(View.VISIBLE);
        } else {
            // With no stored head URL, the layout's background is set to the bundled portrait
            // instead of loading an image.
            if (DeviceInfo.lastTag == null) {
                headImgLayout.setBackgroundResource(R.drawable.registered_icon_head_portrait);
            } else {
                headImage.loadUri(DeviceInfo.lastTag);
            }
            levelText.setText("Lv." + DeviceInfo.grade);
            continuousLoginText.setText(DeviceInfo.loginDays + "");
            currentExpText.setText(DeviceInfo.currentExp + "");
            totalExpText.setText(DeviceInfo.nextGradeExp + "");
            // The bar's maximum is the experience needed for the next grade, so the filled share
            // is currentExp / nextGradeExp; for example, 30 of 120 fills a quarter.
            progressBar.setMax(DeviceInfo.nextGradeExp);
            progressBar.setProgress(DeviceInfo.currentExp);

            pullListView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
        Log.d("QXM", "ID：" + DeviceInfo.startTime + "head" + DeviceInfo.lastTag);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new CloseExperienceClickListener(this));
        achievementButton.setOnClickListener(new AchievementClickListener(this));

        headImgLayout.setOnClickListener(new AvatarClickListener(this));

        doubtButton.setOnClickListener(new ShowExperienceClickListener(this));

        getMoreExLayout.setOnTouchListener(new OverlayTouchBlocker(this));

        rootView.setOnTouchListener(new RootTouchBlocker(this));
        backButton.setOnClickListener(new ProfileBackClickListener(this));

        settingButton.setOnClickListener(new SettingClickListener(this));

        emptyTipLayout.setOnClickListener(new EmptyTipClickListener(this));

        uploadButton.setOnClickListener(new UploadPhotosClickListener(this));

        registerPhoneButton.setOnClickListener(new RegisterPhoneClickListener(this));

        // Load-more from the pull list arrives at onLoadMore below.
        pullListView.setOnPullDownListener(this);
        // Auto-loads when the scroll nears the end. The threshold value 3 is passed to
        // ThresholdScrollLoadListener.
        listView.setOnScrollListener(new ThresholdScrollLoadListener(adapter, pullListView, 3));
    }

    /**
     * Shows the new-card tip and bubble only when CardDao returns a non-empty list; a null or
     * empty result hides both.
     */
    private void updateNewCardTip() {
        CardDao cardDao = new CardDao();
        ArrayList newCards = cardDao.listCards(TCameraApplication.getContext());
        if (newCards == null || newCards.size() <= 0) {
            newCardTip.setVisibility(View.GONE);
            cardBubble.setVisibility(View.GONE);
        } else {
            newCardTip.setVisibility(View.VISIBLE);
            cardBubble.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a single-button dialog from string resources, and UploadDialogButtonListener handles
     * the centre button; a new dialog is created and shown on every call.
     */
    final void showUploadDialog() {
        // 上传中
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setMessage(getResources().getString(R.string.upload_uploadingMessage));
        dialog.setTitle(getResources().getString(R.string.upload_uploadingTitle));
        dialog.useSingleButton();
        dialog.setCenterButton(getResources().getString(R.string.upload_centerButtonText), new UploadDialogButtonListener(this));
        dialog.setStyleFlags(4352);
        Dialog dia = dialog.create();
        dia.show();
    }

    final void refreshProfile() {
        // The activity's "status" extra is logged as "1" for "true" and "0" for "false"; a missing
        // or other value logs nothing.
        String status = getActivity().getIntent().getStringExtra("status");
        if (status != null) {
            if (status.equals("true")) {
                OpLog.forKey("Ti").action("Ba").submitValue("1");
            } else if (status.equals("false")) {
                OpLog.forKey("Ti").action("Ba").submitValue("0");
            }

        }
        // A refresh restarts paging at page 1 and sends the photo-page and profile-info requests
        // separately.
        if (DeviceInfo.startTime != 0) {
            requestPage = 1;
            loadData(true, false);
            ApiClient.getIndividualInfo(loadCallback);
        }
    }

    private ResultCallback loadCallback = new IndividualInfoCallback(this);

    /**
     * A refresh sends offsets of zero; load-more sends the current shortVideoCount and photoCount
     * as separate offsets for the two media types, each with pageSize 18.
     */
    private void loadData(final boolean isRefresh, final boolean isLoadMore) {
        final ResultCallback callback = new PhotoPageCallback(this, isRefresh, isLoadMore);
        ApiClient.getPhotosAndShortVideo(callback,
                                         isRefresh ? 0 : shortVideoCount,
                                         isRefresh ? 0 : photoCount,
                                         pageSize);
    }

    private ResultCallback photoListCallback = new PhotoListCallback(this);

    /**
     * The head is requested at a square size from the 80 dimension resource, and the bundled
     * portrait is the error image if loading fails.
     */
    final void loadHeadImage() {
        ImageLoadOptions options = new ImageLoadOptions();
        final int HEAD_SIZE = getResources().getDimensionPixelSize(R.dimen.vc_0_0_1_HEAD_SIZE_80);
        options.setSize(HEAD_SIZE, HEAD_SIZE);
        options.errorResId = R.drawable.registered_icon_head_portrait;
        // Only when defaultHeadFlag is 1 and the preference store reports a default head is the
        // bundled portrait set directly after the load call; every other case loads
        // DeviceInfo.lastTag.
        if (DeviceInfo.defaultHeadFlag == 1) {
            if (PreferenceStore.getInstance().isDefaultHead()) {
                headImage.loadImage("", options, null);
                headImage.setImageResource(R.drawable.registered_icon_head_portrait);
            } else {
                headImage.loadImage(DeviceInfo.lastTag, options, null);
            }
        } else {
            headImage.loadImage(DeviceInfo.lastTag, options, null);
        }
    }

    /**
     * Left empty because refreshing is disabled on the pull list in initViews.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Not a refresh, so loadData continues from the counts already held.
        loadData(false, true);
    }

    ResultCallback avatarCallback = new AvatarUrlCallback(this);

    @Override
    protected void onLoginSuccess() {
        // Login callbacks may arrive off the main thread, so the view change is posted to the UI
        // thread.
        getActivity().runOnUiThread(new ShowLoggingInRunnable(this));
    }

    @Override
    protected void onLoginFailed() {
        getActivity().runOnUiThread(new ShowLoggedOutRunnable(this));

    }

    @Override
    public void onLoginSucceeded(boolean manual) {
        // 个人中心
        getActivity().runOnUiThread(new ShowLoggedInRunnable(this));
        // Runs on the calling thread right after the UI change is posted, so the requests may
        // start before the logged-in views appear.
        refreshProfile();

        RewardHelper.showReward(getActivity(), 0, "", true);
        Log.i("tmk", "notifyMainPro");
        Log.d("QXM", "用户ID：" + DeviceInfo.startTime);
    }

    @Override
    public View createView(Context context, ViewGroup root) {
        return super.createView(context, root);
    }
}

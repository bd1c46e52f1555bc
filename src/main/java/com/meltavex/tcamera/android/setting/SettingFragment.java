/*
 * Settings screen with switches for upload, opening the camera by default and saving original
 * images. Each switch mirrors a flag in PreferenceStore. onCreate requests update info, and the
 * response fills the update fields and refreshes the check-for-update label on the UI thread.
 * Tapping that label shows an update overlay or an up-to-date toast, based on those fields.
 * Logging out goes through a confirmation overlay. Debug builds also expose links to the IP and
 * push configuration pages.
 */
package com.meltavex.tcamera.android.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.BaseFragment;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.base.AppInfo;
import com.meltavex.tcamera.android.base.activity.BaseStatusBarActivity;
import com.meltavex.tcamera.android.base.activity.TerminalActivity;
import com.meltavex.tcamera.android.dao.AccountDao;
import com.meltavex.tcamera.android.dao.DaoFactory;
import com.meltavex.tcamera.android.dao.DaoType;
import com.meltavex.tcamera.android.dao.NotFoundDaoException;
import com.meltavex.tcamera.android.debug.DebugConfig;
import com.meltavex.tcamera.android.oplog.OpLog;
import com.meltavex.tcamera.android.publisher.photo.stamp.SettingStampManageActivity;
import com.meltavex.tcamera.android.ui.welcome.WelcomeActivity;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.CameraPrefs;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.android.view.OnSwitchChangeListener;
import com.meltavex.tcamera.android.view.SlipButton;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout backButton;
    private RelativeLayout settingLayout;
    private TextView stampManageView;
    private TextView feedbackView;
    private TextView checkNewView;
    private TextView logoutButton;
    private TextView currentTextView;

    private TextView guideVideoView;

    private LinearLayout uploadingLayout;
    private SlipButton uploadSwitch;

    private LinearLayout defaultOpenCameraLayout; // 启动默认打开相机
    private SlipButton openCameraSwitch; // 默认打开相机开关

    private LinearLayout saveOriginalLayout; // 保存原始照片
    private SlipButton saveOriginalButton; // 保存原始照片开关

    RelativeLayout logoutLayout;
    private RelativeLayout logoutPopup;
    private LinearLayout confirmLogoutView;
    private LinearLayout cancelLogoutView;
    /**
     * Set in onCreateView from DeviceInfo.startTime > 0 and cleared on confirmed logout. initViews
     * reads it to decide whether the logout button shows.
     */
    private boolean loggedIn = false;

    /**
     * These update fields are filled by the requestUpdateInfo callback. Until the response arrives
     * they hold 0 or null, so a tap on check-new then falls into the updateType == 0 branch and
     * shows the up-to-date toast.
     */
    int updateType;
    String latestVersion;
    String updateUrl;
    String updateTitle;
    String updateInfo;

    RelativeLayout uploadLayout;
    private ImageView closeUploadButton;
    private TextView uploadButton;
    private TextView uploadTitle;
    private TextView uploadContent;
    /**
     * Set true in the update callback when updateType is non-zero, false otherwise.
     */
    boolean hasNewVersion = false;

    private void initViews() {
        backButton = (RelativeLayout) rootView.findViewById(R.id.setting_back);
        backButton.setOnClickListener(this);
        settingLayout = (RelativeLayout) rootView.findViewById(R.id.setting_layout);
        stampManageView = (TextView) rootView.findViewById(R.id.setting_stamp_manage);
        stampManageView.setOnClickListener(this);
        feedbackView = (TextView) rootView.findViewById(R.id.setting_feedback);
        feedbackView.setOnClickListener(this);
        checkNewView = (TextView) rootView.findViewById(R.id.setting_check_new);
        checkNewView.setOnClickListener(this);
        guideVideoView = (TextView) rootView.findViewById(R.id.setting_through_guide_video);
        guideVideoView.setOnClickListener(this);
        currentTextView = (TextView) rootView.findViewById(R.id.setting_current_text);
        currentTextView.setText(AppInfo.getVersionName());
        logoutButton = (TextView) rootView.findViewById(R.id.setting_logout_btn);
        // Hidden first and made visible further down only when loggedIn is true.
        logoutButton.setVisibility(View.GONE);
        logoutButton.setOnClickListener(this);
        // The configure and push-configure entries get visibility and click listeners only in
        // debug mode. Otherwise their onClick cases cannot be reached.
        if (DebugConfig.isDebugMode()) {
            rootView.findViewById(R.id.setting_configure).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.setting_configure).setOnClickListener(this);
            rootView.findViewById(R.id.push_configure).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.push_configure).setOnClickListener(this);
        }
        logoutLayout = (RelativeLayout) rootView.findViewById(R.id.setting_logout_relativelayout);
        logoutLayout.setVisibility(View.GONE);
        logoutLayout.setOnClickListener(this);
        logoutPopup = (RelativeLayout) rootView.findViewById(R.id.setting_logout_popup);
        confirmLogoutView = (LinearLayout) rootView.findViewById(R.id.confim_logout);
        confirmLogoutView.setOnClickListener(this);
        cancelLogoutView = (LinearLayout) rootView.findViewById(R.id.cancle_logout);
        cancelLogoutView.setOnClickListener(this);
        if (loggedIn) {
            logoutButton.setVisibility(View.VISIBLE);
        }
        uploadLayout = (RelativeLayout) rootView.findViewById(R.id.setting_upload_layout);
        uploadLayout.setVisibility(View.GONE);
        closeUploadButton = (ImageView) rootView.findViewById(R.id.close_upload_btn);
        closeUploadButton.setOnClickListener(this);
        uploadButton = (TextView) rootView.findViewById(R.id.upload_btn);
        uploadButton.setOnClickListener(this);
        uploadTitle = (TextView) rootView.findViewById(R.id.uplpad_title);
        uploadContent = (TextView) rootView.findViewById(R.id.upload_content);

        uploadingLayout = (LinearLayout) rootView.findViewById(R.id.setting_uploading_layout);
        uploadSwitch = (SlipButton) rootView.findViewById(R.id.setting_upload_btn);
        uploadingLayout.setOnClickListener(this);
        // Each switch starts from the stored flag, not from the layout's default state.
        uploadSwitch.setStatus(PreferenceStore.getInstance().isUploadOn());
        // The listener ignores the new state it is given and calls toggleUpload, which flips the
        // stored value. Row taps and switch slides therefore share one path.
        uploadSwitch.setOnSwitchChangeListener(new OnSwitchChangeListener() {

            @Override
            public void onSwitchChanged(View view, boolean Switch) {
                toggleUpload();
            }
        });

        defaultOpenCameraLayout = (LinearLayout) rootView.findViewById(R.id.setting_default_open_camera);
        openCameraSwitch = (SlipButton) rootView.findViewById(R.id.setting_open_camera_btn);
        defaultOpenCameraLayout.setOnClickListener(this);
        openCameraSwitch.setStatus(PreferenceStore.getInstance().isDefaultOpenCamera());
        openCameraSwitch.setOnSwitchChangeListener(new OnSwitchChangeListener() {

            @Override
            public void onSwitchChanged(View view, boolean Switch) {
                toggleOpenCamera();
            }
        });

        saveOriginalLayout = (LinearLayout) rootView.findViewById(R.id.setting_save_original_image);
        saveOriginalButton = (SlipButton) rootView.findViewById(R.id.setting_save_original_btn);
        saveOriginalLayout.setOnClickListener(this);
        saveOriginalButton.setStatus(PreferenceStore.getInstance().isSaveOriginalImage());
        saveOriginalButton.setOnSwitchChangeListener(new OnSwitchChangeListener() {

            @Override
            public void onSwitchChanged(View view, boolean Switch) {
                toggleSaveOriginal();
            }
        });
    }

    /**
     * Reads the stored flag and writes its opposite, then sets the switch to match. A stored false
     * becomes true with the switch on, and a stored true becomes false with the switch off.
     */
    final void toggleUpload() {
        if (!PreferenceStore.getInstance().isUploadOn()) {
            PreferenceStore.getInstance().setUploadOn(true);
            uploadSwitch.setStatus(true);
        } else {

            PreferenceStore.getInstance().setUploadOn(false);
            uploadSwitch.setStatus(false);
        }

    }

    final void toggleOpenCamera() {
        if (!PreferenceStore.getInstance().isDefaultOpenCamera()) {
            PreferenceStore.getInstance().setDefaultOpenCamera(true);
            openCameraSwitch.setStatus(true);
        } else {

            // The operation log is sent only when the option is being turned off.
            OpLog.forKey("Tg").withAction("Cb").send();
            PreferenceStore.getInstance().setDefaultOpenCamera(false);
            openCameraSwitch.setStatus(false);
        }
    }

    final void toggleSaveOriginal() {
        if (!PreferenceStore.getInstance().isSaveOriginalImage()) {
            PreferenceStore.getInstance().setSaveOriginalImage(true);
            saveOriginalButton.setStatus(true);
            // The same choice is also written to CameraPrefs, so both stores hold the same value
            // after either branch.
            new CameraPrefs(TCameraApplication.getContext()).setSaveOriginalImg(true);
        } else {
            PreferenceStore.getInstance().setSaveOriginalImage(false);
            saveOriginalButton.setStatus(false);
            new CameraPrefs(TCameraApplication.getContext()).setSaveOriginalImg(false);
        }
    }

    /**
     * Applies the cover colour only when the host is a BaseStatusBarActivity. The cancel and
     * confirm handlers restore full alpha the same way.
     */
    final void showLogoutConfirm() {
        if (getActivity() instanceof BaseStatusBarActivity) {
            ((BaseStatusBarActivity) getActivity()).applyPageCoverColor();
        }
        logoutLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs from onClick on the UI thread. The overlay opens only when a new version exists and a
     * URL is known. The body text uses info first, then the version: empty info with version "2.1"
     * gives "检测到新版本2.1". If neither is set, the overlay keeps its earlier text. When updateType is
     * non-zero but the URL is empty, nothing is shown at all.
     */
    private void handleUpdateCheck() {

        if (hasNewVersion && !TextUtils.isEmpty(updateUrl)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uploadLayout.setVisibility(View.VISIBLE);
                    uploadLayout.setClickable(true);
                }
            });

            if (!TextUtils.isEmpty(updateTitle)) {
                uploadTitle.setText(updateTitle);
            }

            if (!TextUtils.isEmpty(updateInfo)) {
                uploadContent.setText(updateInfo);
            } else if (!TextUtils.isEmpty(latestVersion)) {
                uploadContent.setText("检测到新版本" + latestVersion);
            }
        } else {
            if (updateType == 0) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        AppUtils.showToast("已经是最新版本", false);
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The update request starts before the view exists. Its callback checks getActivity before
        // touching any views.
        requestUpdateInfo();
    }

    private void requestUpdateInfo() {
        // 请求更新
        ApiClient.getUpdateInfo(0, new ResultCallback() {
            @Override
            public void onResult(RequestContext context, JsonValue responseValue) {
                // Only a JsonObject answer that passes AppUtils.isResponseOk changes any field.
                // Any other answer leaves the defaults in place.
                Log.d("updateinfo", "getUpdateInfo reponse = " + responseValue.toJsonString());
                if (responseValue instanceof JsonObject) {
                    JsonObject jsonObject = (JsonObject) responseValue;
                    if (AppUtils.isResponseOk(context, jsonObject)) {
                        updateType = (int) jsonObject.getNum("type");
                        latestVersion = jsonObject.getString("version");
                        updateUrl = jsonObject.getString("url");
                        updateTitle = jsonObject.getString("title");
                        updateInfo = jsonObject.getString("info");
                        // A title inside configInfo replaces the top-level title read just above.
                        JsonObject configObject = jsonObject.getJsonObject("configInfo");
                        if (configObject != null) {
                            updateTitle = configObject.getString("title");
                        }

                        if (updateType != 0) {
                            hasNewVersion = true;
                        } else {
                            hasNewVersion = false;
                        }
                        // If the fragment is detached when the response arrives, the fields stay
                        // updated but the label is not refreshed.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        // The callback may run off the UI thread, so the label change is posted to
                        // it.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshUpdateText();
                            }
                        });
                    }
                }

            }
        }, "", false);
    }

    final void refreshUpdateText() {
        // Both a new version and a non-empty version string are needed. Type 1 with version "3.0"
        // shows "有新版本 3.0", and anything else shows "已是最新版本".
        if (hasNewVersion && !TextUtils.isEmpty(latestVersion)) {
            checkNewView.setText("有新版本 " + latestVersion);
        } else {
            checkNewView.setText("已是最新版本");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.setting_main_fragment_layout, null);
        // Computed before initViews because initViews reads loggedIn to show the logout button.
        loggedIn = DeviceInfo.startTime > 0;
        initViews();
        return rootView;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
        case R.id.confim_logout:
            // A NotFoundDaoException is only printed. The flag reset, overlay hide, toast and
            // finish below still run.
            try {
                AccountDao accountDao = (AccountDao) DaoFactory.getInstance().getDao(DaoType.ACCOUNT);
                accountDao.logout(getActivity(), true);
            } catch (NotFoundDaoException e) {
                e.printStackTrace();
            }
            loggedIn = false;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Undoes the cover colour applied in showLogoutConfirm before the overlay is
                    // hidden and the activity finishes.
                    if (getActivity() instanceof BaseStatusBarActivity) {
                        ((BaseStatusBarActivity) getActivity()).applyFullAlphaColor();
                    }
                    logoutLayout.setVisibility(View.GONE);
                    AppUtils.showToast("已注销", false);
                    getActivity().finish();
                }
            });

            break;
        case R.id.setting_back:
            getActivity().finish();
            break;
        case R.id.setting_default_open_camera:
            toggleOpenCamera();
            break;
        case R.id.setting_save_original_image:

            // This row tap logs "Cc" before toggling. Sliding the switch calls toggleSaveOriginal
            // without this log.
            OpLog.forKey("Tg").withAction("Cc").send();
            toggleSaveOriginal();
            break;
        case R.id.setting_stamp_manage:

            OpLog.forKey("Tg").withAction("Cd").send();
            // The edit-delete flag is cleared before the stamp manager opens.
            PreferenceStore.getInstance().setEditDeleteStamps(false);
            Intent intent = new Intent(getActivity(), SettingStampManageActivity.class);
            startActivity(intent);
            break;
        case R.id.setting_through_guide_video:

            OpLog.forKey("Tg").withAction("Ca").send();
            Intent it = new Intent(getActivity(), WelcomeActivity.class);
            Bundle bundle = new Bundle();
            // WelcomeActivity receives open_type 1 in its extras.
            bundle.putInt("open_type", 1);
            it.putExtras(bundle);
            getActivity().startActivity(it);

            break;
        case R.id.setting_feedback:

            TerminalActivity.launchFragment(getActivity(), FeedbackFragment.class, null);
            break;
        case R.id.setting_check_new:
            // Uses whatever update fields have arrived by the time of the tap.
            handleUpdateCheck();
            break;
        case R.id.setting_uploading_layout:

            toggleUpload();
            break;

        case R.id.setting_logout_btn:
            // Only opens the confirmation overlay. The logout itself happens in the confirm_logout
            // case.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLogoutConfirm();
                }
            });

            break;
        case R.id.setting_configure:

            TerminalActivity.launchFragment(getActivity(), IpSettingsFragment.class, null);
            break;
        case R.id.push_configure:
            TerminalActivity.launchFragment(getActivity(), PushConfigFragment.class, null);
            break;
        case R.id.cancle_logout:

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() instanceof BaseStatusBarActivity) {
                        ((BaseStatusBarActivity) getActivity()).applyFullAlphaColor();
                    }
                    logoutLayout.setVisibility(View.GONE);
                }
            });

            break;
        case R.id.upload_btn:
            // Without a URL the tap does nothing and the overlay stays open. Otherwise the browser
            // opens first and the overlay is then hidden.
            if (!TextUtils.isEmpty(updateUrl)) {
                AppUtils.openInBrowser(updateUrl, getActivity());

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadLayout.setVisibility(View.GONE);
                    }
                });
            }
            break;
        case R.id.close_upload_btn:

            // Hides the update overlay without opening anything.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uploadLayout.setVisibility(View.GONE);
                }
            });

            break;
        }
    }

}

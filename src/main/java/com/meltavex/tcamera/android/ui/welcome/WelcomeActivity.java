/*
 * Shows the launch screen and then sends the user on to another screen. onCreate inflates the
 * layout and reads the open_type extra and a one-shot guide flag. It then either shows the video
 * guide layout and posts guideRunnable after guideDelay, or shows the plain background and posts
 * navigateRunnable after splashDelay. navigateRunnable opens the camera or the homepage according
 * to a stored preference, while the guide's two buttons go through clickListener. Every onCreate
 * also calls activateDevice, and the base context and back key are handed to LoaderEntry.
 */
package com.meltavex.tcamera.android.ui.welcome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.ActivityTransition;
import com.meltavex.tcamera.android.base.AppInfo;
import com.meltavex.tcamera.android.base.TransitionStyle;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.publisher.camera.CameraActivity;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.ui.desktop.HomepageActivity;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.android.view.VideoPlayView;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.dexloader.LoaderEntry;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

public class WelcomeActivity extends BaseFragmentActivity {

    /**
     * Milliseconds the plain background stays up before navigateRunnable runs; guideDelay (11000
     * ms) is how long the guide plays before the start-shooting button appears.
     */
    private final int splashDelay = 1000;
    private final int guideDelay = 11000;

    // 启动页
    private View rootView;
    private ImageView defaultBgView; // 开屏时显示的背景
    private RelativeLayout videoGuideLayout; // 视频播放引导页
    ImageView gotoPlayView; // 开始拍摄
    private ImageView jumpView; // 跳过观看使用教程
    private VideoPlayView videoPlayView;

    /**
     * Read from PreferenceStore in onCreate, and the stored flag is cleared right after, so a
     * later launch sees false unless something sets the flag again.
     */
    private boolean showGuide; // 是否展示播放引导页,执行次数只限1次
    
    SharedPreferences preferences;
    
    /**
     * Only the value 1 changes behaviour (forced guide, and finish instead of homepage on skip);
     * any other value is handled like 0.
     */
    int openType= 0; //   0代表从图标启动,  1代表从外部应用启动
    
    /**
     * Created in onCreate; openCamera posts to it, so openCamera must not run before onCreate has
     * assigned it.
     */
    private Handler handler;

    /**
     * Must run after setContentView, because findViewById finds nothing before the layout is set
     * and bindListeners would then hit null views.
     */
    private void initViews() {
        defaultBgView = (ImageView) findViewById(R.id.welcome_default_bg_view);
        videoGuideLayout = (RelativeLayout) findViewById(R.id.welcome_video_guide_layout);
        jumpView = (ImageView) findViewById(R.id.welcome_jump_view);
        videoPlayView = (VideoPlayView) findViewById(R.id.welcome_video_play_view);
        gotoPlayView = (ImageView) findViewById(R.id.welcome_goto_play);
    }

    private void bindListeners() {
        jumpView.setOnClickListener(clickListener);
        gotoPlayView.setOnClickListener(clickListener);
    }


    /**
     * Posted once from onCreate on the non-guide path; isDefaultOpenCamera picks the target, and
     * both targets finish this activity.
     */
    private Runnable navigateRunnable = new Runnable() {

        @Override
        public void run() {
            if (PreferenceStore.getInstance().isDefaultOpenCamera()) {
                openCamera();// 跳转到相机控制器
            } else {
                openHomepage(); // 跳转到首页
            }
        }
    };

    /**
     * Posted after guideDelay on the guide path; the null check keeps it from failing if the
     * button lookup found nothing.
     */
    private Runnable guideRunnable = new Runnable() {

        @Override
        public void run() {
            if (gotoPlayView != null) {
                gotoPlayView.setVisibility(View.VISIBLE);
                playWelcomeAnimation();
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches on the view id, since jumpView and gotoPlayView share this one listener
            // through bindListeners.
            switch (v.getId()) {
            // 跳过观看使用教程
            case R.id.welcome_jump_view:
                // 外部打开，关闭自己返回应用
                if (openType == 1) {
                    WelcomeActivity.this.finish();
                } else {
                    openHomepage();
                }
                break;
            // 视频观看完成,开始拍摄
            case R.id.welcome_goto_play:
                openCamera();
                break;
            default:
                break;
            }
        }

    };

    /**
     * 播放开始拍摄按钮的动画
     */
    final void playWelcomeAnimation() {
        // The animation is loaded anew on each call and runs on the start-shooting button only.
        Animation welcomeButtonAmin = AnimationUtils.loadAnimation(this, R.anim.welcome_bainian_anim);
        gotoPlayView.startAnimation(welcomeButtonAmin);
    }

    /**
     * 打开相机
     */
    final void openCamera() {
        // Extras handed to CameraActivity to configure that screen; the keys must match what
        // CameraActivity reads.
        Bundle bundle = new Bundle();
        bundle.putInt("gallery_filter_mode", 2);
        bundle.putBoolean("is_single_photo", true);
        bundle.putBoolean("need_photo_effect", true);
        bundle.putBoolean("need_photo_tag", true);
        bundle.putBoolean("show_thumb", false);

        Intent intent = new Intent(WelcomeActivity.this, CameraActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 10013);
        ActivityTransition.startActivityWithTransition(this, true, TransitionStyle.NO_ANIM);
        // The welcome screen finishes half a second later rather than at once, so it stays alive
        // while the camera activity and its no-animation transition start.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                WelcomeActivity.this.finish();
            }
        }, 500);

    }

    /**
     * 打开桌面
     */
    final void openHomepage() {
        Intent intent = new Intent(this, HomepageActivity.class);
        this.startActivity(intent);
        // Passing 0 for both animations turns off the switch animation, and finish() removes the
        // welcome screen so Back from the homepage does not return to it.
        WelcomeActivity.this.overridePendingTransition(0, 0);
        this.finish();
    }

    /**
     * 激活设备信息
     */
    private void activateDevice() {
        final String version = AppInfo.getVersionName();
        // Holds the version name last accepted by the server; e.g. recorded "2.1" with current
        // "2.1" returns without a request, while after an update to "2.2" the request is sent
        // again.
        String recordVersion = preferences.getString("activate_version", null);
        if (!TextUtils.isEmpty(recordVersion) && recordVersion.equals(version)) {
            return;
        }
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onResult(RequestContext request, JsonValue jsonValue) {
                if (jsonValue instanceof JsonObject) {
                    Log.d("Activation", "激活结果 = " + jsonValue.toJsonString());
                    JsonObject jsonObject = (JsonObject) jsonValue;
                    // Only a result of 1 stores the version; any other value or a non-object
                    // response leaves the preference unchanged, so the request is repeated on the
                    // next launch.
                    int result = (int) jsonObject.getNumber("result");
                    if (result == 1) {
                        preferences.edit().putString("activate_version", version).commit();
                    }
                }
            }
        };

        String deviceId = null;
        // getDeviceId can throw SecurityException when the phone-state permission is missing;
        // catching it lets the MAC-address fallback below run.
        try {
            deviceId = tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // The Wi-Fi MAC address is used whenever the telephony id is null or empty.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceInfo.getWifiMacAddress();
        }
        ApiClient.activeClient(deviceId, 1, callback);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Hands the base context to LoaderEntry right after it is attached, before onCreate runs.
        LoaderEntry.startFromContext(base);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so what Back does here is decided entirely by
        // LoaderEntry.
        LoaderEntry.handleBackPressed(this);
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, which the platform
        // requires before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rootView = View.inflate(this, R.layout.welcome_activity_layout, null);
        setContentView(rootView);
        initViews();
        bindListeners();
        // getExtras() is null when the intent carries no extras, and then openType keeps its
        // default 0.
        Bundle  bundle= getIntent().getExtras();
        if(bundle != null ){
            openType= bundle.getInt("open_type", 0);
        }
        // Must be assigned before activateDevice runs, since that method reads and writes this
        // preference object.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        handler = new Handler();
        showGuide = PreferenceStore.getInstance().isVideoGuideShown();
        PreferenceStore.getInstance().setVideoGuideShown(false);
        // An external launch (openType 1) shows the guide even when the stored flag was false.
        if (showGuide || openType==1) {// 播放引导
            videoGuideLayout.setVisibility(View.VISIBLE);
            defaultBgView.setVisibility(View.GONE);
            handler.postDelayed(guideRunnable, guideDelay);
        } else {
            videoGuideLayout.setVisibility(View.GONE);
            defaultBgView.setVisibility(View.VISIBLE);
            handler.postDelayed(navigateRunnable, splashDelay);
        }
        // Runs on every creation whichever screen is shown; it returns early when the current
        // version is already recorded.
        activateDevice();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}

/*
 * A base activity for the camera app that carries a "from" bundle of string pairs from one screen
 * to the next, adds enter and exit animations, and keeps each instance in a shared ActivityStack.
 * onCreate pushes the activity and fills the bundle from saved state or the launching Intent. The
 * startActivity overloads attach the bundle to every outgoing Intent under the same key, so the
 * next activity reads it back the same way. The photo-picking methods create a
 * PhotoPickerLauncher, and onActivityResult forwards results to the most recent one. Back presses
 * go first to the current BaseFragment.
 */
package com.meltavex.tcamera.android.base.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.meltavex.tcamera.android.base.ActivityTransition;
import com.meltavex.tcamera.android.base.BaseFragment;
import com.meltavex.tcamera.android.base.TransitionStyle;
import com.meltavex.tcamera.android.publisher.camera.CameraService;
import com.meltavex.tcamera.android.publisher.photo.ImageUriCallback;
import com.meltavex.tcamera.android.publisher.photo.PhotoPageBundleRequest;
import com.meltavex.tcamera.android.publisher.photo.PhotoPickerLauncher;
import com.meltavex.tcamera.android.utils.ActivityStack;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A replacement of basic Activity, with following features built-in:
 * <ul>
 * <li>一致的跳转动画接口</li>
 * <li>一致的信息传递机制</li>
 * </ul>
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
    /**
     * Static, so every activity shares it: it holds the simple class name of the fragment attached
     * most recently in any instance, and onBackPressed matches against it.
     */
    public static String currentFragmentName = "";
    /**
     * Set in onResume to the instance that resumed most recently; this class never clears it.
     */
    public static Activity resumedActivity = null;

    /**
     * The bundle of the from info.
     * <p>
     * It is filled from the launching Intent or the saved instance state,
     * and passed on to every activity started from here.
     */
    private Bundle fromBundle = new Bundle();

    /**
     * 指示是否使用自动默认的转场动画.
     * <p>
     * 可以通过重写{@link #finishWithTransition(boolean)}方法来改变动画机制。
     */
    protected boolean transitionEnabled = true;

    /**
     * The key used in outgoing Intents, in saved instance state and by readFromExtras, so the
     * bundle round-trips under one name.
     */
    private final String fromExtraKey = "from_extra";
    /**
     * Each photo method replaces this, so only the latest launcher receives results in
     * onActivityResult.
     */
    private PhotoPickerLauncher navigator;
    /**
     * A raw list of receivers registered through this activity; registerReceiver creates it on
     * first use.
     */
    private ArrayList registeredReceivers;
    /**
     * Fragments attached to this activity, in order; the support library of this build has no
     * FragmentManager.getFragments().
     */
    private List<Fragment> attachedFragments = new ArrayList<Fragment>();

    /**
     * Parses current launching Intent and read bundle extras for specific usage.
     */
    private void readFromExtras(Bundle savedInstanceState) {
        Bundle extras;
        // Saved state comes first, so a recreated activity uses the bundle onSaveInstanceState
        // wrote instead of the original Intent's copy.
        if (savedInstanceState == null) {
            extras = getIntent().getExtras();
        } else {
            extras = savedInstanceState;
        }

        if (extras != null) {
            Bundle from = extras.getBundle(fromExtraKey);
            if (from != null) {
                // putAll merges into the existing bundle rather than replacing it, and a missing
                // bundle leaves it empty.
                fromBundle.putAll(from);
            }
        }

        AppUtils.logDebug(getClass().getSimpleName() + " from =" + fromBundle.toString());

    }

    /**
     * 获取键值对。
     * <p>
     * 使用示例：
     *
     * <pre>
     * final String result = getFromExtra(&quot;result&quot;);
     * </pre>
     *
     * @param key 键
     */
    public final String getFromExtra(String key) {
        // Returns null when the key is absent or its value is not a String.
        return fromBundle.getString(key);
    }

    // ----------------------Photo API

    /**
     * 选择照片，使用默认请求码
     *
     * @param type          枚举类型
     * @param selectedCount 选中数量
     */
    public final void startFragment(int type, Bundle needGoNext, int selectedCount) {
        // Passes the fixed request code 10013 on to startFragmentForResult.
        startFragmentForResult(type, needGoNext, selectedCount, 10013);
    }

    /**
     * 选择照片
     *
     * @param type          枚举类型
     * @param selectedCount 选中数量
     * @param requestCode   Activity请求码
     */
    public final void startFragmentForResult(int type, Bundle needGoNext, int selectedCount, int requestCode) {
        navigator = new PhotoPickerLauncher(this);
        navigator.pickPhotos(type, needGoNext, selectedCount, requestCode);
    }

    /**
     * 最原始的跳转
     */
    public void startActivityWithResult(Intent intent, int requestCode, TransitionStyle style) {
        // These calls go to the framework methods directly, which skips this class's startActivity
        // overrides and their default transition; the caller's style is applied instead.
        intent.putExtra(fromExtraKey, fromBundle);
        super.startActivityForResult(intent, requestCode);
        ActivityTransition.applyTransition(this, true, style);
    }

    /**
     * 最原始的跳转
     */
    public void startActivityWithTransition(Intent intent, boolean backGesture, TransitionStyle style) {
        intent.putExtra(fromExtraKey, fromBundle);
        super.startActivity(intent);
        ActivityTransition.applyTransition(this, backGesture, style);
    }

    /**
     * 选择指定照片
     */
    public final void startPage(ImageUriCallback request) {
        navigator = new PhotoPickerLauncher(this);
        navigator.pickImageForCrop(request);
    }

    /**
     * 根据Bundle 跳转页面
     */
    public final void startPageWithBundle(PhotoPageBundleRequest request, Bundle bundle, int selectedItem, int selectedCount) {
        navigator = new PhotoPickerLauncher(this);
        navigator.pickPhotoSelection(request, bundle, selectedItem, selectedCount);
    }

    // ----------------------Utility API
    /**
     * 放入活动的键值对
     */
    public final void putFromExtra(String key, String value) {
        fromBundle.putString(key, value);
    }

    // ----------------------Transition API
    protected void finishWithTransition(boolean publisherShow) {
        // With transitionEnabled false no animation is applied; subclasses can override the
        // method.
        if (transitionEnabled) {
            finishWithDefault(publisherShow);
        }
    }

    /**
     * Every branch finishes the activity and removes it from ActivityStack; publisherShow chooses
     * whether an exit animation runs, and needGoWhere chooses PUBLISHER_SHOW or RENREN_DEFAULT.
     */
    public void finishActivity(boolean publisherShow, boolean needGoWhere) {
        if (publisherShow) {
            if (needGoWhere) {
                super.finish();
                ActivityTransition.applyTransition(BaseFragmentActivity.this, false,
                        TransitionStyle.PUBLISHER_SHOW);
                ActivityStack.getInstance().remove(BaseFragmentActivity.this);
            } else {
                super.finish();
                ActivityTransition.applyTransition(BaseFragmentActivity.this, false,
                        TransitionStyle.RENREN_DEFAULT);
                ActivityStack.getInstance().remove(BaseFragmentActivity.this);
            }
        } else {
            super.finish();
            ActivityStack.getInstance().remove(BaseFragmentActivity.this);
        }
    }

    /**
     * Applies the RENREN_DEFAULT animation only and does not call finish, so the activity stays
     * open.
     */
    public void finishWithDefault(boolean needGoNext) {
        ActivityTransition.applyTransition(this, needGoNext, TransitionStyle.RENREN_DEFAULT);
    }

    public void finishAndRemoveStack(boolean needGoNext, boolean goToFeed) {
        // When the stack holds a single entry, this activity is pushed, finished through
        // finishActivity (which removes it), and then the stack is cleared. Otherwise only
        // finishActivity runs.
        if (ActivityStack.getInstance().size() == 1) {
            ActivityStack.getInstance().push(this);
            finishActivity(needGoNext, goToFeed);
            ActivityStack.getInstance().clear();
        } else {
            finishActivity(needGoNext, goToFeed);
        }

    }

    public void finishOptionally(boolean publisherShow) {
        // finish() is virtual, so the true branch runs any subclass override, such as
        // TerminalActivity's stack-aware finish. The false branch skips both the animation and the
        // stack removal.
        if (publisherShow) {
            finish();
        } else {
            super.finish();
        }
    }

    @Override
    public void finish() {
        // The exit animation is applied right after super.finish() so it replaces the default one.
        // The stack entry is removed here, and onDestroy removes it again.
        super.finish();
        ActivityTransition.applyTransition(BaseFragmentActivity.this, false,
                TransitionStyle.PUBLISHER_SHOW);
        ActivityStack.getInstance().remove(BaseFragmentActivity.this);
    }

    public void startCameraService() {
        Intent intent = new Intent(this, CameraService.class);
        startService(intent);


    }

    public void stopCameraService() {
        Intent intent = new Intent(this, CameraService.class);
        stopService(intent);
    }

    // ----------------------Activity API
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("zxc", "onActivityResult in BaseActivity "
                + requestCode + " "
                + resultCode + " data "
                + data
        );
        super.onActivityResult(requestCode, resultCode, data);
        // navigator stays null until a photo method has run, and then results go to the latest
        // launcher.
        if (navigator != null) {
            navigator.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttachFragment(Fragment currentFragment) {
        super.onAttachFragment(currentFragment);
        // Fragments that are no longer added are pruned first, so the list keeps only live
        // fragments plus the new one.
        for (Iterator<Fragment> it = attachedFragments.iterator(); it.hasNext(); ) {
            if (!it.next().isAdded()) {
                it.remove();
            }
        }
        attachedFragments.add(currentFragment);
        BaseFragmentActivity.currentFragmentName = currentFragment.getClass()
                .getSimpleName();
    }

    @Override
    public void onBackPressed() {

        List<Fragment> fragments = attachedFragments;
        boolean consumed = false;
        if (fragments != null && fragments.size() > 0) {
            // Only the first visible BaseFragment whose simple name matches currentFragmentName is
            // asked. The loop stops there even if it returns false, and in that case the default
            // back handling runs.
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    if (fragment.getClass().getSimpleName()
                            .equals(BaseFragmentActivity.currentFragmentName)
                            && fragment instanceof BaseFragment) {
                        consumed = ((BaseFragment) fragment).handleBackPressed();
                        break;
                    }
                }
            }
        }
        if (!consumed) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("needGoNext onCreate", ActivityStack.getInstance().size() + "");
        // Every new instance is pushed here, and finish and onDestroy remove it.
        ActivityStack.getInstance().push(this);
        // A window feature must be requested before any content is set, so this runs before
        // subclasses call setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 初始化设备信息
        DeviceInfo.initDisplayMetrics(this, false);

        // Device info is read only while deviceId is still empty, so it happens once per process,
        // not once per activity.
        if (TextUtils.isEmpty(DeviceInfo.deviceId)) {
            DeviceInfo.initDeviceInfo(this);
        }
        // This runs last so fromBundle is filled before subclass onCreate code calls getFromExtra.
        readFromExtras(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseFragmentActivity.resumedActivity = this;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fromBundle != null) {
            // Saved under the same key that readFromExtras checks first on recreation.
            outState.putBundle(fromExtraKey, fromBundle);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver,
                                   IntentFilter filter) {
        if (registeredReceivers == null) {
            registeredReceivers = new ArrayList();
        }
        // The receiver is recorded before registration, so it stays in the list even if super
        // throws. Each call adds one more entry, duplicates included.
        registeredReceivers.add(receiver);

        Intent stickyIntent = null;
        try {
            // An IllegalArgumentException from the framework is logged, and the method then
            // returns null.
            stickyIntent = super.registerReceiver(receiver, filter);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return stickyIntent;
    }

    @Override
    public void startActivity(Intent intent) {
        // Attaching the bundle lets the started activity read it in readFromExtras.
        // finishWithTransition(true) then applies the default animation when enabled; it does not
        // finish this activity.
        intent.putExtra(fromExtraKey, fromBundle);
        super.startActivity(intent);
        finishWithTransition(true);
    }

    @SuppressLint("NewApi")
    @Override
    public void startActivity(Intent intent, Bundle options) {
        intent.putExtra(fromExtraKey, fromBundle);
        super.startActivity(intent, options);
        finishWithTransition(true);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.putExtra(fromExtraKey, fromBundle);
        super.startActivityForResult(intent, requestCode);
        finishWithTransition(true);
    }

    @SuppressLint("NewApi")
    @Override
    public void startActivityForResult(Intent intent, int requestCode,
                                       Bundle options) {
        intent.putExtra(fromExtraKey, fromBundle);
        super.startActivityForResult(intent, requestCode, options);
        finishWithTransition(true);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // The framework is called only for a receiver this class recorded. remove drops one entry,
        // so a receiver added twice needs two calls.
        if (registeredReceivers != null && registeredReceivers.remove(receiver)) {
            try {
                super.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}

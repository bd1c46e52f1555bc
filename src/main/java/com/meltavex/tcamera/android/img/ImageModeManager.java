/*
 * A lazily created singleton that tracks the current network type and resolves an image mode from
 * it. The constructor sets the mode, classifies the network, and registers a
 * NetworkChangeReceiver. That receiver calls refreshNetworkState on each connectivity broadcast.
 * When the mode is 4 (automatic) and the mode resolved for the new network differs from the one
 * remembered, the listener held through a weak reference is notified. The class also holds
 * parallel tables of image sizes and their format strings.
 */
package com.meltavex.tcamera.android.img;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.lang.ref.WeakReference;

/**
 * 根据网络状态返回合适的图片分辨率
 */
public class ImageModeManager {
	
	// 未获取网络类型
	public final static int NETWORK_NONE = 0;
	// WIFI接入
	public final static int NETWORK_WIFI = 1;
	// 2G接入
	public final static int NETWORK_MOBILE = 2;
	// 3G接入
	public final static int NETWORK_THREE_G = 3;
	// WAP接入
	public final static int NETWORK_WAP = 4;
	// 只限定宽度的图片尺寸
	private static final int[] WIDTH_SIZES = {480, 240, 150, 100};
	// 固定宽高的图片尺寸
	private static final int[] FIXED_WIDTHS = {506, 300, 480, 144, 300, 90, 240, 72};
	/**
	 * Parallel arrays: the same index in FIXED_WIDTHS, FIXED_HEIGHTS and FIXED_SIZE_FORMATS
	 * describes one size. For example, index 2 is 480 by 144 with format m3w480h144q85lt.
	 */
	private static final int[] FIXED_HEIGHTS = {506, 300, 144, 480, 90, 300, 72, 240};
	private static final String[] FIXED_SIZE_FORMATS = {"m3w506h506q90lt", "m3w300h300q70lt", "m3w480h144q85lt", "m3w144h480q85lt",
			"m3w300h90q85lt", "m3w90h300q85lt", "m3w240h72q85lt", "m3w72h240q85lt"};
	/**
	 * Matches WIDTH_SIZES by index; for example, 150 pairs with m2w150hq85lt.
	 */
	private static final String[] WIDTH_SIZE_FORMATS = {"m2w480hq85lt", "m2w240hq85lt", "m2w150hq85lt", "m2w100hq80lt"};
	/*** 根据网络获取的图片大小 ***/
	private int imageMode = -1;
	/**
	 * Holds -1 until the constructor's first refresh, then one of the NETWORK_ constants.
	 */
	private int networkState = -1;
	/**
	 * -1 means no mode has been remembered yet, and while it is -1 refreshNetworkState never
	 * notifies.
	 */
	private int lastImageMode = -1;
	/**
	 * Held weakly so the listener can be garbage collected; notifyCallback does nothing once it is
	 * gone.
	 */
	@SuppressWarnings("rawtypes")
	private WeakReference callback;
	private static ImageModeManager instance;
	private ConnectivityManager connectivityManager;
	
	/**
	 * Requires a non-null application context. imageMode must be set before refreshNetworkState,
	 * because the refresh resolves the mode from it. The receiver is registered last, after the
	 * initial state exists.
	 */
	private  ImageModeManager() {
		connectivityManager = (ConnectivityManager) TCameraApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		imageMode = getDefaultImageMode();
		refreshNetworkState();
		registerNetworkReceiver(ConnectivityManager.CONNECTIVITY_ACTION);
	}

	/**
	 * 图片模式为4时根据网络类型决定实际模式
	 */
	private int resolveImageMode(boolean remember) {
		// Mode 4 chooses by network: wifi, wap or 3G give 3, 2G keeps the default 2, and no
		// network reuses lastImageMode. Any other imageMode is returned unchanged.
		int mode = 2;
		if (getImageMode() == 4) {
			if (getNetworkState() != NETWORK_WIFI && getNetworkState() != NETWORK_WAP
					&& getNetworkState() != NETWORK_THREE_G) {
				if (getNetworkState() != NETWORK_MOBILE) {
					// This runs even when remember is false: an unset lastImageMode becomes 2. For
					// example, mode 4 on NETWORK_NONE with lastImageMode -1 stores 2 and returns
					// 2.
					if (lastImageMode == -1) {
						lastImageMode = 2;
					}
					mode = lastImageMode;
				}
			} else {
				mode = 3;
			}
		} else {
			mode = getImageMode();
		}
		if (remember) {
			lastImageMode = mode;
		}
		return mode;
	}
	
	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized ImageModeManager getInstance() {

		if (instance == null) {
			instance = new ImageModeManager();
		}

		return instance;
	}
	private void registerNetworkReceiver(String action) {
		Context context = TCameraApplication.getContext();
		IntentFilter filter = new IntentFilter(action);
		// A new receiver is created on each call, and no reference to it is kept.
		context.registerReceiver(new NetworkChangeReceiver(this), filter);
	}
	/**
	 * 刷新当前网络状态
	 */
	final void refreshNetworkState() {
		Log.d("rr", "refresh network...");
		networkState = getCurrentNetworkType();
		Log.d("rr", "mCurrentNetWorkState: " + networkState);
		// Passing false keeps lastImageMode unchanged as the baseline for the comparison below,
		// except that an unset lastImageMode becomes 2 under mode 4 with no network.
		int currentMode = resolveImageMode(false);
		Log.d("rr", "current imagemode: " + currentMode);
		Log.d("rr", "last imagemode: " + lastImageMode);
		// Example: imageMode 4, lastImageMode 2, and the network switches to wifi. The current
		// mode resolves to 3, which differs from 2, so the listener is told.
		if (lastImageMode != -1 && lastImageMode != currentMode
				&& getImageMode() == 4) {
			notifyCallback();
		}
	}
	private int getNetworkState() {
		return networkState;
	}
	private int getDefaultImageMode() {
		return 0;
	}
	void notifyCallback() {
		if (callback == null || callback.get() == null) {
			return;
		} else {
			((ImageModeListener) callback.get()).onImageModeChanged();
		}
	}

    /**
     * 返回图片分辨率mode,
     * @return
     */
	public int getImageMode() {
		return imageMode;
	}
	
	/**
	 * check current network type
	 * 
	 * @return
	 */
	public int getCurrentNetworkType() {

		// The checks run in priority order: wifi, then wap, then 3G, then 2G. If none match, the
		// result stays NETWORK_NONE.
		int CurrentNetWorkState = NETWORK_NONE;

		if (AppUtils
				.isWifiConnected(TCameraApplication.getContext())) {
			CurrentNetWorkState = NETWORK_WIFI;
		} else {

			if (AppUtils
					.isWapConnected(TCameraApplication.getContext())) {
				CurrentNetWorkState = NETWORK_WAP;
			} else if (AppUtils.is3GConnected(TCameraApplication.getContext())) {
				CurrentNetWorkState = NETWORK_THREE_G;
			} else if (AppUtils
					.isMobileConnected(TCameraApplication.getContext()))
				CurrentNetWorkState = NETWORK_MOBILE;

		}
		return CurrentNetWorkState;

	}
	
}

/*
 * Holds process-wide device, display, session and account values in public static fields, which
 * other classes read and write directly. initDeviceInfo fills the keys and telephony identifiers
 * from a Context, and initDisplayMetrics fills the screen sizes from an Activity's display.
 * resetState clears the session and account values. The phone number and Wi-Fi MAC lookups use
 * TCameraApplication.getContext() rather than the passed context, so that application context must
 * exist before initDeviceInfo runs.
 */
package com.meltavex.tcamera.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.api.ApiClient;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DeviceInfo {
    public static boolean initialized = false;

    public static int appId;
    public static String apiKey;
    public static String secretKey;
    public static String deviceId;
    public static String simOperator;
    public static String macAddress;
    public static String subscriberId;
    public static String cellId;

    public static String userId;

    public static String sessionId;

  
    public static int counterP;
    public static int counterQ;
    public static int counterR;
    public static int counterS;

    public static float density;
    public static float scaledDensity;
    /**
     * Width times height in pixels; a 1080 by 1920 screen gives 2073600.
     */
    public static int screenArea;
    public static int shortSide;
    public static int longSide;
    public static float aspectRatio; // = longSide / shortSide
    public static int screenDpi;
    public static long startTime;
    
    public static String lastUrl;
    public static String lastTag;
    public static String lastName;
    public static String lastValue;

    public static Toast toast;
    public static boolean toastShowing = false;

    /**
     * The Java spec fixes how String.hashCode is computed, so this value is the same on every run
     * and device.
     */
    public static final int cameraHash = "t_camera".hashCode(); 
      
    public static Bitmap placeholderBitmap = null;

    public static int mode = 0;
    public static int state = 1;
    public static boolean ready = false;

    public static String extraP ="";
    public static String extraQ ="";

    public static LinkedList pendingList = new LinkedList();
    public static String extraR ="";

	public static long lastActiveTime = 0;

    // Account fields as ApiClient fills them at sign-in.
    public static String account;
    public static String password;
    public static long loginCount;
    public static long userState;
    public static String vipUrl;
    public static String vipIconUrl;

    // Growth data of the signed-in user, shown on the profile page.
    public static int grade;
    public static int loginDays;
    public static int currentExp;
    public static int nextGradeExp;
    /**
     * 1 while the user still has the default head image.
     */
    public static int defaultHeadFlag;

    // Device fields as ApiClient sends them in the client info.
    public static String imsi;
    public static String mac;
    public static String screen = "";
    public static int screenWidth;
    public static int screenHeight;
    public static String stationId;
    public static String otherInfo = "";
    public static String pubDate = "";


	/**
	 * Clears the session, user and account values, empties pendingList and also blanks
	 * ApiClient.sessionKey. Device identifiers, keys, display metrics, and the extra and flag
	 * fields keep their values.
	 */
	public static void resetState() {
		placeholderBitmap = null;
		state = 1;
		mode = 0;
		pendingList.clear();
		lastActiveTime = 0;
		startTime = 0;
		lastUrl = "";
		lastName = "";
		lastValue = "";
		userId = "";
		sessionId = "";
		channelId = "";
		lastTag = "";
		counterP = 0;
		counterQ = 0;
		counterR = 0;
		counterS = 0;
		ApiClient.sessionKey = "";
		account = null;
		password = null;
		loginCount = 0;
		userState = 0;
		vipUrl = null;
		vipIconUrl = null;
		grade = 0;
		loginDays = 0;
		currentExp = 0;
		nextGradeExp = 0;
		defaultHeadFlag = 0;
	}

	public static String channelId;
    public static String cacheKey="";
    public static long firstTime = 0;
    public static long secondTime = 0;
    public static int extraT = 0;
    public static List dataList = new ArrayList();
    public static int counterU;
    public static String resolution="";
	public static String phoneNumber = null;
	
	public static long lastTimestamp = -1;
	public static String extraX = "";
	public static String extraY = "";
	public static boolean flagZ = false;
	public static boolean flagAa = false;
	public static boolean flagAb = false;

    /**
     * Runs once per process: it returns early for a null activity, or when density is already set
     * and reset is false.
     */
    public static void initDisplayMetrics(Activity activity, boolean reset) {
        if (activity == null || (density != 0 && !reset)) {
            return;
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        density = displaymetrics.density;
        scaledDensity = displaymetrics.scaledDensity;
        screenArea = displaymetrics.widthPixels * displaymetrics.heightPixels;
        // The short and long sides ignore orientation. 1080x1920 portrait and 1920x1080 landscape
        // both give shortSide 1080, longSide 1920 and aspectRatio about 1.78. resolution,
        // screenWidth and screenHeight keep the raw width-first order, for example "1920*1080" in
        // landscape.
        if (displaymetrics.heightPixels >= displaymetrics.widthPixels) {
            shortSide = displaymetrics.widthPixels;
            longSide = displaymetrics.heightPixels;
        } else {
            shortSide = displaymetrics.heightPixels;
            longSide = displaymetrics.widthPixels;
        }
        
        screenDpi = AppUtils.getScreenDpi();
        aspectRatio = (float) longSide / (float) shortSide;
        resolution = displaymetrics.widthPixels + "*" + displaymetrics.heightPixels;
        screen = resolution;
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
    }

	/**
	 * A null context leaves every field unchanged. A NameNotFoundException from getPackageInfo
	 * skips the remaining lookups after the keys are set. Other exceptions, such as
	 * NumberFormatException from a non-numeric appid string, propagate to the caller.
	 */
	public static void initDeviceInfo(Context context) {
		if (context != null) {
			String packageName = context.getPackageName();
			PackageManager pm = context.getPackageManager();
			try {
				appId = Integer.parseInt(context.getResources().getString(R.string.appid));
				apiKey = context.getResources().getString(R.string.apikey);
				secretKey = context.getResources().getString(R.string.secretkey);

				pm.getPackageInfo(packageName, 0);
				TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// A SecurityException, for example when the phone-state permission is missing, is
				// printed and leaves deviceId at its previous value.
				try {
					deviceId = manager.getDeviceId();
				} catch (SecurityException e) {
					e.printStackTrace();
				}
				simOperator = manager.getSimOperator();
				macAddress = getWifiMacAddress();
				// An empty device id falls back to the Wi-Fi MAC, which is "000000" when no Wi-Fi
				// connection info is available.
				if (TextUtils.isEmpty(deviceId)) {
					deviceId = macAddress;
				}
				
				try {
					subscriberId = manager.getSubscriberId();
				} catch (SecurityException e) {
					e.printStackTrace();
				}
				// imsi, mac and later stationId copy the values just read, so they carry whatever
				// those lookups produced, including null.
				imsi = subscriberId;
				mac = macAddress;
                try {
                    // A GSM cell reports its cell id and a CDMA cell its base station id; any
                    // other location type, or null, leaves cellId unchanged.
                    CellLocation cellLocationInfo = manager.getCellLocation();
                    if (cellLocationInfo != null) {
                        if (cellLocationInfo instanceof GsmCellLocation) {
                            GsmCellLocation cellLocation = (GsmCellLocation) manager.getCellLocation();
                            if (cellLocation != null) {
                                DeviceInfo.cellId = String.valueOf(cellLocation.getCid());
                            }
                        } else if (cellLocationInfo instanceof CdmaCellLocation) {
                            CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) manager.getCellLocation();
                            if (cdmaCellLocation != null) {
                                DeviceInfo.cellId = String.valueOf(cdmaCellLocation.getBaseStationId());
                            }
                        }
                    }
                    
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
				
				stationId = cellId;
				phoneNumber = getPhoneNumber();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Keeps only the last 11 characters, so a 14-character number loses its first 3 characters,
	 * such as a country prefix. Shorter numbers pass through unchanged, and an empty or
	 * unavailable number gives null.
	 */
	public static String getPhoneNumber(){
		TelephonyManager telephonyManager = (TelephonyManager) TCameraApplication.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String number = null;
		try {
			number = telephonyManager.getLine1Number();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(number)) {
			Log.i("contactmatch", "getPhoneNumber number = " + number);
			if (number.length() >= 11) {
				number = number.substring(number.length() - 11, number.length());
			}
		} else {
			number = null;
		}
		return number;
	}

	/**
	 * Returns "000000" when there is no WifiManager or no connection info.
	 */
	public static String getWifiMacAddress() {
		Context context = TCameraApplication.getContext();
		WifiManager wifiMng = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiMng != null) {
			WifiInfo info = wifiMng.getConnectionInfo();
			if (info != null) {
				return info.getMacAddress();
			}
		}
		return "000000";
	}

}

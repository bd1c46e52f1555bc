/*
 * Gathers static helpers used across the app: logging under a tag taken from the caller, one
 * reused toast, guards against repeated clicks, pixel and screen sizes, storage and cache folders,
 * stream and file copying, string lists in the default preferences, network state, server response
 * checks, account extras for other processes, and weather names and icons. Most helpers get their
 * context from TCameraApplication. Many methods are thin aliases that call one shared
 * implementation. Its own state is the two click times, which are read and written under the class
 * lock.
 */
package com.meltavex.tcamera.android.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.debug.DebugConfig;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.utils.json.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the whole app: logging, toasts, sizes, storage paths, network state, server
 * response checks and small file utilities.
 */
public class AppUtils {

    /**
     * Default log tag, used whenever a caller gives no usable tag.
     */
    private static final String TAG = "TCamera";

    /**
     * Name of the folder, under the external storage root, where the app keeps the files it
     * saves for the user.
     */
    private static final String STORAGE_FOLDER = "TCamera";

    /**
     * Two clicks closer together than this count as one.
     */
    private static final long CLICK_INTERVAL = 500;

    /**
     * Read from DebugConfig once, when the class loads.
     */
    public static boolean isDebug = DebugConfig.isDebug();

    /**
     * Times in milliseconds of the last click and of the last accepted launch; both start at 0, so
     * the first call never counts as too fast.
     */
    private static long lastClickTime = 0;
    private static long lastBusyTime = 0;

    // ---------------------------------------------------------------- context

    public static Context getContext() {
        return TCameraApplication.getContext();
    }

    public static Context getAppContext() {
        return TCameraApplication.getAppContext();
    }

    // ---------------------------------------------------------------- logging

    public static void log(String msg) {
        // Concatenating with "" means a null message is logged as the word null.
        Log.d(TAG, "" + msg);
    }

    public static void log(String tag, String msg) {
        // An empty or null tag falls back to the default one.
        Log.d(TextUtils.isEmpty(tag) ? TAG : tag, "" + msg);
    }

    public static void log(Object owner, String msg) {
        Log.d(tagOf(owner), "" + msg);
    }

    public static void log(Object owner, String tag, String msg) {
        Log.d(TextUtils.isEmpty(tag) ? tagOf(owner) : tag, "" + msg);
    }

    public static void logDebug(String msg) {
        log(msg);
    }

    public static void logDebug(Object owner, String msg) {
        log(owner, msg);
    }

    public static void d(String msg) {
        log(msg);
    }

    public static void debug(String msg) {
        log(msg);
    }

    public static void dump(String msg) {
        log(msg);
    }

    public static void logWithTag(String tag, String msg) {
        log(tag, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, "" + msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(TextUtils.isEmpty(tag) ? TAG : tag, "" + msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, "" + msg);
    }

    public static void logError(Object owner, String msg) {
        Log.e(tagOf(owner), "" + msg);
    }

    public static void logError(Throwable e) {
        Log.e(TAG, "", e);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, "", e);
    }

    public static void reportException(Throwable e) {
        Log.e(TAG, "", e);
    }

    /**
     * Writes the crash, with the version and user id from the provider, to
     * crash/crash_&lt;time&gt;.log in the app's cache folder.
     */
    public static void reportCrash(Context context, Throwable e, CrashInfoProvider provider) {
        // Logged first, so the crash reaches logcat even when no file can be written.
        Log.e(TAG, "crash", e);
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        // Without a provider, the version and user lines are left out.
        if (provider != null) {
            printer.println("version: " + provider.getAppVersion());
            printer.println("user: " + provider.getUserId());
        }
        printer.println("model: " + Build.MODEL + ", sdk: " + Build.VERSION.SDK_INT);
        e.printStackTrace(printer);
        printer.flush();
        // Without a context, only the log above is written.
        if (context == null) {
            return;
        }
        File dir = new File(context.getCacheDir(), "crash");
        // mkdirs does nothing when the folder exists; if it cannot make it, opening the file
        // throws and the error is only printed.
        dir.mkdirs();
        OutputStream out = null;
        try {
            // One file per crash, named by the time in milliseconds.
            out = new FileOutputStream(new File(dir, "crash_" + System.currentTimeMillis() + ".log"));
            out.write(writer.toString().getBytes("UTF-8"));
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    private static String tagOf(Object owner) {
        // A null owner or an empty string gives the default tag, a non-empty string is used as the
        // tag itself, and any other object gives its class's simple name, for example
        // HomepageActivity.
        if (owner == null) {
            return TAG;
        }
        if (owner instanceof String) {
            return TextUtils.isEmpty((String) owner) ? TAG : (String) owner;
        }
        return owner.getClass().getSimpleName();
    }

    // ---------------------------------------------------------------- toasts

    /**
     * Shows the text in the app's one toast, on the main thread; true shows it long.
     */
    public static void showToast(final CharSequence text, final boolean longDuration) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Runnable show = new Runnable() {

            @Override
            public void run() {
                int duration = longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
                // One toast is kept in DeviceInfo and reused, so a new message replaces the one on
                // screen instead of waiting behind it.
                if (DeviceInfo.toast == null) {
                    DeviceInfo.toast = Toast.makeText(TCameraApplication.getContext(), text, duration);
                } else {
                    DeviceInfo.toast.setText(text);
                    DeviceInfo.toast.setDuration(duration);
                }
                DeviceInfo.toast.show();
            }
        };
        // A toast must be made and shown on a looper thread; calls from other threads are posted
        // to the handler from TCameraApplication.
        if (isMainThread()) {
            show.run();
        } else {
            TCameraApplication.getHandler().post(show);
        }
    }

    public static void showToast(int resId, boolean longDuration) {
        // The string is resolved at once, on the caller's thread.
        showToast(TCameraApplication.getContext().getString(resId), longDuration);
    }

    public static void showToastRes(int resId, boolean longDuration) {
        showToast(resId, longDuration);
    }

    public static void showToastById(int resId, boolean longDuration) {
        showToast(resId, longDuration);
    }

    public static void toast(String text, boolean longDuration) {
        showToast(text, longDuration);
    }

    public static void showMessage(String text, boolean longDuration) {
        showToast(text, longDuration);
    }

    public static void showAuthError(String text, boolean longDuration) {
        showToast(text, longDuration);
    }

    // ---------------------------------------------------------------- threads and clicks

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * True when called again within CLICK_INTERVAL of the last call.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        // The time is stored on every call, fast or not, so steady clicks keep counting as fast:
        // calls at 1000, 1300 and 1600 ms give false, true, true.
        boolean fast = now - lastClickTime < CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    /**
     * True while a page launched less than CLICK_INTERVAL ago may still be opening, so a second
     * launch is refused.
     */
    public static synchronized boolean isBusy() {
        long now = System.currentTimeMillis();
        // Unlike isFastDoubleClick, the time is stored only when a launch is accepted, so the
        // window runs from that launch: calls at 1000, 1300 and 1600 ms give false, true, false.
        boolean busy = now - lastBusyTime < CLICK_INTERVAL;
        if (!busy) {
            lastBusyTime = now;
        }
        return busy;
    }

    // ---------------------------------------------------------------- sizes and versions

    public static int dpToPx(int dp) {
        // The other dp-to-pixel names below all end here.
        return DensityUtils.dipToPx(dp);
    }

    public static int dip2px(int dp) {
        return dpToPx(dp);
    }

    public static int dp2px(int dp) {
        return dpToPx(dp);
    }

    public static int dipToPx(int dp) {
        return dpToPx(dp);
    }

    /**
     * Uses the density saved by DeviceInfo.initDisplayMetrics.
     */
    public static int dpToPxWithDensity(int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: density 1.5 and 11 dp give 16.5
        // + 0.5 = 17.
        return (int) (DeviceInfo.density * dp + 0.5f);
    }

    public static int getScreenDpi() {
        return TCameraApplication.getContext().getResources().getDisplayMetrics().densityDpi;
    }

    public static int getScreenHeight() {
        return TCameraApplication.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        Context context = TCameraApplication.getContext();
        // The height is looked up by name among the platform's own dimensions; an id of 0 means
        // none was found, and then 0 is returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static boolean isTablet(Context context) {
        // Only the size bits of screenLayout are compared, so large and xlarge screens both count.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isSdkAtLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }

    public static boolean isApiLevelAtLeast(int level) {
        return isSdkAtLeast(level);
    }

    public static boolean hasApiLevel(int level) {
        return isSdkAtLeast(level);
    }

    /**
     * Web pages are drawn with hardware acceleration.
     */
    public static void initActivity(Activity activity) {
        if (activity != null) {
            // The flag is set on the window; a null activity is ignored.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    public static void setupActivity(Activity activity) {
        initActivity(activity);
    }

    /**
     * The grid under the preview button keeps its own touch handling.
     */
    public static boolean handlePreviewTouch(ImageView preview, MotionEvent event) {
        return false;
    }

    // ---------------------------------------------------------------- storage

    /**
     * The app folder on the external storage (the cache folder when none is mounted), or its
     * sub-folder when sub is given; created when missing.
     */
    public static String getStorageDir(String sub) {
        File root;
        // Only storage that is mounted for writing is used; read-only or missing storage falls
        // back to the internal cache folder.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = new File(Environment.getExternalStorageDirectory(), STORAGE_FOLDER);
        } else {
            root = new File(TCameraApplication.getContext().getCacheDir(), STORAGE_FOLDER);
        }
        // Example: sub "photo" gives the TCamera folder's child photo; a null or empty sub gives
        // the TCamera folder itself.
        File dir = TextUtils.isEmpty(sub) ? root : new File(root, sub);
        if (!dir.exists()) {
            // The path is returned even when mkdirs returns false.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getStoragePath(String sub) {
        return getStorageDir(sub);
    }

    public static String getDirectory(String sub) {
        return getStorageDir(sub);
    }

    public static String getDownloadPath(String sub) {
        return getStorageDir(sub);
    }

    public static String getSaveDir() {
        return getStorageDir(null);
    }

    public static String getSaveDir(String sub) {
        return getStorageDir(sub);
    }

    /**
     * A sub-folder of the app's cache (the external one when available); created when missing.
     */
    public static String getCachePath(String sub) {
        Context context = TCameraApplication.getContext();
        // getExternalCacheDir returns null when external storage is not available, hence the
        // fallback to the internal cache.
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = TextUtils.isEmpty(sub) ? root : new File(root, sub);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    // ---------------------------------------------------------------- files and streams

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Close errors are printed and swallowed.
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the stream to its end and closes it; null on error.
     */
    public static byte[] readBytes(InputStream in) {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int count;
            // read returns -1 only at the end of the stream; each chunk of up to 8192 bytes is
            // appended.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on success and on failure alike, so the caller must not use it
            // afterwards.
            closeQuietly(in);
        }
    }

    public static byte[] readFileBytes(String path) {
        try {
            // A missing file throws FileNotFoundException, which is caught here and gives null
            // too.
            return readBytes(new FileInputStream(path));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean deleteFile(File file) {
        // False for null, a missing file or a failed delete.
        return file != null && file.exists() && file.delete();
    }

    /**
     * Moves src to dst, replacing dst when overwrite is set; copies and deletes when a rename is
     * not possible.
     */
    public static boolean moveFile(String src, String dst, boolean overwrite) {
        File from = new File(src);
        File to = new File(dst);
        // A missing source fails at once, before dst is touched.
        if (!from.exists()) {
            return false;
        }
        if (to.exists()) {
            if (!overwrite) {
                return false;
            }
            // dst is removed first because File.renameTo may fail when the target exists.
            to.delete();
        }
        // A rename fails, for example, across file systems; the copy below handles that case.
        if (from.renameTo(to)) {
            return true;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        // The move counts as done only when the source is deleted after the copy.
        return from.delete();
    }

    // ---------------------------------------------------------------- preferences

    /**
     * The list saved under key by saveList; empty when none.
     */
    public static ArrayList<String> getStringList(Context context, String key) {
        ArrayList<String> list = new ArrayList<String>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String value = prefs.getString(key, null);
        if (value != null) {
            try {
                // A stored value that is not a JSON array throws before anything is added, giving
                // an empty list.
                JSONArray array = new JSONArray(value);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Saves the list under key as a JSON array; commit writes at once, otherwise in the
     * background.
     */
    public static void saveList(Context context, String key, List<String> list, boolean commit) {
        JSONArray array = new JSONArray();
        // A null list is saved as an empty array, "[]".
        if (list != null) {
            for (String item : list) {
                array.put(item);
            }
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(key, array.toString());
        // commit writes synchronously on the caller's thread; apply updates memory at once and
        // writes to disk later.
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    // ---------------------------------------------------------------- network

    private static NetworkInfo activeNetwork(Context context) {
        // A null context falls back to the application one.
        if (context == null) {
            context = TCameraApplication.getContext();
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        // Null when no network is active.
        return manager.getActiveNetworkInfo();
    }

    /**
     * The ConnectivityManager type of the active network, or -1 when there is none.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Example: a connected Wi-Fi network gives ConnectivityManager.TYPE_WIFI, while a network
        // still connecting gives -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(TCameraApplication.getContext());
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * With showToast set, an unavailable network is also reported to the user.
     */
    public static boolean isNetworkAvailable(Context context, boolean showToast) {
        boolean available = isNetworkAvailable(context);
        if (!available && showToast) {
            showToast(R.string.check_the_internet, false);
        }
        return available;
    }

    public static boolean checkNetwork(Context context, boolean showToast) {
        return isNetworkAvailable(context, showToast);
    }

    public static boolean isWifiConnected(Context context) {
        return getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifi(Context context) {
        return isWifiConnected(context);
    }

    public static boolean isInvalid(Context context) {
        return isWifiConnected(context);
    }

    /**
     * True on a mobile connection through a WAP gateway (its APN name ends in "wap").
     */
    public static boolean isWapConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        String apn = info.getExtraInfo();
        // Lowercased with a fixed locale, so upper case matches too: an APN "internet.WAP" counts,
        // "internet" does not.
        return apn != null && apn.toLowerCase(Locale.US).endsWith("wap");
    }

    public static boolean isMobileConnected(Context context) {
        return getNetworkType(context) == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isEthernetConnected(Context context) {
        return getNetworkType(context) == ConnectivityManager.TYPE_ETHERNET;
    }

    /**
     * True on a mobile network of the third generation (UMTS, EVDO, HSPA and the like).
     */
    public static boolean is3G(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // Subtypes not listed, such as LTE or the second-generation ones, give false; LTE is what
        // is4G checks.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;
            default:
                return false;
        }
    }

    public static boolean is3GConnected(Context context) {
        return is3G(context);
    }

    public static boolean is4G(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only LTE counts as fourth generation.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE
                && info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE;
    }

    // ---------------------------------------------------------------- server responses

    /**
     * A response is good when it is present and carries no error_code.
     */
    public static boolean checkResponse(RequestContext request, JsonObject json) {
        return checkResponse(request, json, false);
    }

    /**
     * With showError set, the server's error_msg of a bad response is shown to the user.
     */
    public static boolean checkResponse(RequestContext request, JsonObject json, boolean showError) {
        if (json == null) {
            return false;
        }
        // The key's presence alone makes a response bad, whatever its value.
        if (json.containsKey("error_code")) {
            if (showError) {
                // An empty message shows nothing, since showToast ignores empty text.
                showToast(json.getString("error_msg"), false);
            }
            return false;
        }
        return true;
    }

    public static boolean isResponseOk(RequestContext request, JsonObject json) {
        return checkResponse(request, json, false);
    }

    public static boolean isResponseSuccess(RequestContext request, JsonObject json) {
        return checkResponse(request, json, false);
    }

    public static boolean isResponseSuccess(RequestContext request, JsonObject json, boolean showError) {
        return checkResponse(request, json, showError);
    }

    public static boolean isSuccess(RequestContext request, JsonObject json) {
        return checkResponse(request, json, false);
    }

    public static boolean isSuccessResponse(RequestContext request, JsonObject json) {
        return checkResponse(request, json, false);
    }

    public static boolean isResultOk(RequestContext request, JsonObject json) {
        return checkResponse(request, json, false);
    }

    public static boolean checkResult(RequestContext request, JsonObject json, boolean showError) {
        return checkResponse(request, json, showError);
    }

    // ---------------------------------------------------------------- account

    public static boolean hasSession(Context context) {
        return !TextUtils.isEmpty(ApiClient.sessionKey);
    }

    /**
     * Signed in: a user id and a session key are known.
     */
    public static boolean isLoggedIn(Context context) {
        // Both a positive DeviceInfo.startTime and a non-empty session key are needed.
        return DeviceInfo.startTime > 0 && hasSession(context);
    }

    /**
     * The device id sent with uploads.
     */
    public static String readDeviceKey(Context context, int type) {
        // DeviceInfo is filled lazily on the first call; the result is never null, at worst an
        // empty string.
        if (TextUtils.isEmpty(DeviceInfo.deviceId)) {
            DeviceInfo.initDeviceInfo(context);
        }
        return DeviceInfo.deviceId == null ? "" : DeviceInfo.deviceId;
    }

    /**
     * Adds the signed-in account and session to an intent for a page that runs in another
     * process; PhotoEditActivity and PicturesUploadService read them back.
     */
    public static void putCommonExtras(Intent intent) {
        // The receiving side reads these back under the same keys, so a key renamed here must be
        // renamed there too.
        intent.putExtra("user_id", DeviceInfo.startTime);
        intent.putExtra("account", DeviceInfo.lastName);
        intent.putExtra("password", DeviceInfo.lastValue);
        intent.putExtra("ticket", DeviceInfo.userId);
        intent.putExtra("web_ticket", DeviceInfo.sessionId);
        intent.putExtra("uniq_key", DeviceInfo.channelId);
        intent.putExtra("user_name", DeviceInfo.lastUrl);
        intent.putExtra("session_key", ApiClient.sessionKey);
        intent.putExtra("secret_key", ApiClient.signSecret);
    }

    public static void attachPhotoEditExtras(Intent intent) {
        putCommonExtras(intent);
    }

    public static void prepareIntent(Intent intent) {
        putCommonExtras(intent);
    }

    // ---------------------------------------------------------------- processes and apps

    public static boolean isMainProcess(Context context) {
        // The main process is named after the package itself; a process of the app with any other
        // name gives false.
        String name = ProcessUtils.getCurrentProcessName(context);
        return context.getPackageName().equals(name);
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list may be null; only a process of this package that is in the foreground counts.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (packageName.equals(process.processName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            TCameraApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isIntentSupported(Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, the ones
        // startActivity could pick for this intent.
        return TCameraApplication.getContext().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    public static void openInBrowser(String url, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Checking first avoids the ActivityNotFoundException that startActivity throws when
        // nothing can open the url.
        if (isIntentSupported(intent)) {
            activity.startActivity(intent);
        } else {
            showToast(R.string.intent_donot_support, false);
        }
    }

    // ---------------------------------------------------------------- text

    public static boolean isNumeric(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Character.isDigit also accepts digits of other scripts, such as full-width ones, not
            // only 0 to 9.
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean containsChinese(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The range is the basic block of CJK ideographs; characters from the extension blocks
            // and CJK punctuation are not counted.
            if (c >= '\u4e00' && c <= '\u9fa5') {
                return true;
            }
        }
        return false;
    }

    /**
     * Server text may carry simple HTML markup.
     */
    public static CharSequence formatText(String text) {
        if (text == null) {
            return "";
        }
        // Html.fromHtml turns the tags into styled spans.
        return Html.fromHtml(text);
    }

    /**
     * The day of the week, as the watermark prints it (for example 星期六).
     */
    public static String formatDay(Date date) {
        // Locale.CHINA makes the name Chinese whatever the device language.
        return new SimpleDateFormat("EEEE", Locale.CHINA).format(date);
    }

    // ---------------------------------------------------------------- weather (Yahoo condition codes)

    public static String getWeatherText(int code) {
        // Example: code 11 maps to kind 2, giving the rain text.
        switch (weatherKind(code)) {
            case 1:
                return "多云";
            case 2:
                return "雨";
            case 3:
                return "雪";
            case 4:
                return "雷阵雨";
            case 5:
                return "雾";
            case 6:
                return "大风";
            default:
                return "晴";
        }
    }

    public static int getWeatherIconRes(int code) {
        // Uses the same kinds as getWeatherText, so the icon always matches the text.
        switch (weatherKind(code)) {
            case 1:
                return R.drawable.weather_cloudy;
            case 2:
                return R.drawable.weather_rain;
            case 3:
                return R.drawable.weather_snow;
            case 4:
                return R.drawable.weather_thunder;
            case 5:
                return R.drawable.weather_fog;
            case 6:
                return R.drawable.weather_wind;
            default:
                return R.drawable.weather_sunny;
        }
    }

    /**
     * 0 sunny, 1 cloudy, 2 rain, 3 snow, 4 thunder, 5 fog, 6 wind.
     */
    private static int weatherKind(int code) {
        // Codes not listed, such as 25 or 31 to 34, give 0 and so show as sunny.
        switch (code) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 37:
            case 38:
            case 39:
            case 45:
            case 47:
                return 4;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 17:
            case 18:
            case 35:
            case 40:
                return 2;
            case 13:
            case 14:
            case 15:
            case 16:
            case 41:
            case 42:
            case 43:
            case 46:
                return 3;
            case 19:
            case 20:
            case 21:
            case 22:
                return 5;
            case 23:
            case 24:
                return 6;
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 44:
                return 1;
            default:
                return 0;
        }
    }
}

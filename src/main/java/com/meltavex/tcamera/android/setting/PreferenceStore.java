/*
 * Keeps the app's settings and account values in the SharedPreferences file named "setting", one
 * key per value. getInstance hands out the single store kept by PreferenceHolder, and its
 * constructor runs init with the application context. init opens the file and creates the one
 * Editor that every setter reuses. Each setter puts a value and commits at once, and each getter
 * reads its key with a fixed default, so a setter and its getter must spell the key identically. A
 * few keys are built from DeviceInfo.startTime, so a different startTime value reads and writes a
 * separate entry.
 */
package com.meltavex.tcamera.android.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.utils.DeviceInfo;

public class PreferenceStore {

    /**
     * Returns the same instance on every call. The instance is created when PreferenceHolder is
     * first initialised.
     */
    public static PreferenceStore getInstance() {
        return PreferenceHolder.PREFERENCE_STORE;
    }

    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Package-private, so code outside this package reaches the store only through getInstance.
     */
    PreferenceStore() {

        init(TCameraApplication.getContext());
    }

    public boolean isDiscoverBubbleShown() {
        // Reads the key as spelled "dicover"; setDiscoverBubbleShown writes that same spelling.
        return preferences.getBoolean("dicover_red_bubble_show_status", false);
    }

    public boolean isDefaultHead() {
        // Defaults to true. The key is DeviceInfo.startTime followed by "is_defaut_head", so a
        // startTime of 42 gives "42is_defaut_head", the key setDefaultHead writes.
        return preferences.getBoolean(DeviceInfo.startTime + "is_defaut_head", true);
    }

    public boolean isVideoGuideShown() {

        return preferences.getBoolean("show_video_guide_view", true);
    }

    /**
     * 判断是否上传
     */
    public boolean isUploadOn() {

        return preferences.getBoolean("setting_is_upload_status", false);
    }

    public boolean isDefaultOpenCamera() {
        return preferences.getBoolean("setting_default_open_camera", false);
    }

    public boolean isSaveOriginalImage() {
        return preferences.getBoolean("setting_save_original_image", false);
    }

    public boolean isOriginalEdited() {
        // The key contains a space, and setOriginalEdited writes the identical key.
        return preferences.getBoolean("original_has edited", false);
    }

    public boolean isEditDeleteStamps() {

        return preferences.getBoolean("edit_delete_some_stamps", false);
    }

    public void setWeatherCode(int weatherCode) {

        editor.putInt("weather_code", weatherCode).commit();
    }

    /**
     * The key has startTime appended, so a startTime of 42 gives "user_grade_now42". Only this
     * method and getUserGrade are synchronized on the store.
     */
    public synchronized void setUserGrade(long grade) {
        editor.putLong("user_grade_now" + DeviceInfo.startTime, grade).commit();
    }

    /**
     * May be called again. Each call replaces both preferences and editor. A null context keeps
     * the context already stored, so the first call needs a non-null one or getSharedPreferences
     * has no context to use.
     */
    public void init(Context context) {
        if (context != null) {
            // Storing the application context keeps this process-wide singleton from holding on to
            // an Activity.
            this.context = context.getApplicationContext();
        }
        int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
        int mode = 0;
        // SDK versions above 8 open the file in MODE_MULTI_PROCESS. Older ones use mode 0, which
        // is MODE_PRIVATE.
        if (SDK_VERSION > 8)
            mode = Context.MODE_MULTI_PROCESS;
        preferences = this.context.getSharedPreferences("setting", mode);
        // One shared Editor is reused by every setter.
        editor = preferences.edit();
    }

    public void setWxAccessTokenStartTime(Long startTime) {

        // putLong takes a primitive long, so a null startTime throws NullPointerException on
        // unboxing.
        editor.putLong("wx_accesstoken_start_time", startTime).commit();
    }

    public void setCity(String strCity) {
        editor.putString("city", strCity).commit();
    }

    public void setDefaultStampDownloaded(boolean downloaded) {

        editor.putBoolean("default_stamp_downloaded", downloaded).commit();
    }

    public String getCity() {
        // Returns "中国" when no city has been stored.
        return preferences.getString("city", "中国");
    }

    public void setSmearPenWidth(int smearPenWidth) {

        editor.putInt("photo_smear_pen_width", smearPenWidth).commit();
    }

    public void setStampShopUpdateTime(long updatetime) {

        editor.putLong("stamp_shop_latest_update_time", updatetime).commit();
    }

    public void setWxAccessTokenExpiresIn(Long expireIn) {

        // A null expireIn throws NullPointerException when it is unboxed for putLong.
        editor.putLong("wx_accesstoken_expires_in", expireIn).commit();
    }

    public void setIp(String strIp) {
        editor.putString("ip", strIp).commit();
    }

    public void setHasActivated(boolean activated) {

        // commit() writes the value synchronously on the calling thread.
        editor.putBoolean("has_activate", activated).commit();
    }

    public int getWeatherCode() {
        // Returns 44 when no weather code has been stored.
        return preferences.getInt("weather_code", 44);
    }

    public void setHour(int hour) {
        editor.putInt("hour", hour).commit();
    }

    public void setTestShopUpdateTime(long updatetime) {

        editor.putLong("test_shop_latest_update_time", updatetime).commit();
    }

    public void setWxCode(String strWxCode) {
        editor.putString("WX_code", strWxCode).commit();
    }

    public void setHintRom(boolean isHintRom) {

        editor.putBoolean("is_hint_rom", isHintRom).commit();
    }

    public int getSmearPenWidth() {
        return preferences.getInt("photo_smear_pen_width", 50);
    }

    public void setMinute(int minute) {
        editor.putInt("minute", minute).commit();
    }

    public void setDiscoverUpdateTime(long updatetime) {

        editor.putLong("discover_latest_update_time", updatetime).commit();
    }

    public void setWxToken(String strWxToken) {
        editor.putString("WX_Token", strWxToken).commit();
    }

    public void setStampLibNewIconShown(boolean hasNew) {

        editor.putBoolean("stamp_lib_new_icon_show_status", hasNew).commit();
    }

    public String getIp() {
        // Falls back to ApiClient.DEFAULT_IP until setIp has stored a value.
        return preferences.getString("ip", ApiClient.DEFAULT_IP);
    }

    public void setSecond(int second) {
        editor.putInt("second", second).commit();
    }

    public void setWxRefreshToken(String strrefreshToken) {

        editor.putString("wx_refresh_token", strrefreshToken).commit();
    }

    public void setDiscoverBubbleShown(boolean isShown) {

        editor.putBoolean("dicover_red_bubble_show_status", isShown).commit();
    }

    public int getHour() {
        // With nothing saved, hour, minute and second read 11, 0 and 0, which PushConfigFragment
        // shows as "11:0:0".
        return preferences.getInt("hour", 11);
    }

    public void setLocalNotificationPos(int pos) {

        editor.putInt("local_notification_pos", pos).commit();
    }

    public void setWxOpenid(String strWxOpenid) {

        editor.putString("wx_openid", strWxOpenid).commit();
    }

    public void setLoginState(boolean state) {
        // The key is startTime followed by the login_state string resource. Building it needs the
        // context set in init.
        editor.putBoolean(DeviceInfo.startTime + context.getString(R.string.login_state), state).commit();
    }

    public int getMinute() {
        return preferences.getInt("minute", 0);
    }

    public void setRegisterUserId(int id) {
        editor.putInt("userid_register_by_imei", id).commit();
    }

    public void setThirdHeadUrl(String headurl) {

        editor.putString("third_head_url", headurl).commit();
    }

    public void setNewUser(boolean isNewUser) {
        // The key comes from a string resource, so changing that resource moves the stored value
        // to a new key.
        editor.putBoolean(context.getString(R.string.is_new_user), isNewUser).commit();
    }

    public int getSecond() {
        return preferences.getInt("second", 0);
    }

    public void setStartNum(int num) {

        editor.putInt("start_num", num).commit();
    }

    public void setThirdNikeName(String nikeName) {

        // Stored Base64 encoded; getThirdNikeName decodes it.
        String base64NikeName = com.meltavex.tcamera.android.utils.codec.Base64Coder.encode(nikeName);

        editor.putString("third_nike_name", base64NikeName).commit();
    }

    public void setDefaultHead(boolean isDefaultHead) {

        editor.putBoolean(DeviceInfo.startTime + "is_defaut_head", isDefaultHead).commit();
    }

    public String getWxCode() {
        return preferences.getString("WX_code", "");
    }

    public void setEditPhotoNum(int num) {

        editor.putInt("edit_photo_num", num).commit();
    }

    public void setImeiSessionKey(String session_key) {

        editor.putString("imei_session_key", session_key).commit();
    }

    public void setVideoGuideShown(boolean isShow) {

        editor.putBoolean("show_video_guide_view", isShow).commit();
    }

    public String getWxToken() {
        return preferences.getString("WX_Token", "");
    }

    public void setUserPhone(String phone) {

        editor.putString(context.getString(R.string.user_phone_number), phone).commit();
    }

    public void setUploadOn(boolean isSetUpload) {

        editor.putBoolean("setting_is_upload_status", isSetUpload).commit();
    }

    public String getWxOpenid() {
        return preferences.getString("wx_openid", "");
    }

    public void setDefaultOpenCamera(boolean isDefaultOpenCamera) {

        editor.putBoolean("setting_default_open_camera", isDefaultOpenCamera).commit();
    }

    public String getThirdHeadUrl() {
        return preferences.getString("third_head_url", "");
    }

    public void setSaveOriginalImage(boolean isSaveOriginalImage) {

        editor.putBoolean("setting_save_original_image", isSaveOriginalImage).commit();
    }

    public String getThirdNikeName() {
        // Stored Base64 encoded by setThirdNikeName; handed back as the plain name.
        return com.meltavex.tcamera.android.utils.codec.Base64Coder.decode(preferences.getString("third_nike_name", ""));
    }

    public void setOriginalEdited(boolean hasEdited) {

        editor.putBoolean("original_has edited", hasEdited).commit();
    }

    public void setEditDeleteStamps(boolean isEditDeleteStamps) {

        editor.putBoolean("edit_delete_some_stamps", isEditDeleteStamps).commit();
    }

    public boolean isDefaultStampDownloaded() {

        return preferences.getBoolean("default_stamp_downloaded", false);
    }

    public void markFirstOpenDone() {
        // This store only ever writes false to "first_open_app".
        editor.putBoolean("first_open_app", false).commit();
    }

    public int getLocalNotificationPos() {

        return preferences.getInt("local_notification_pos", 0);
    }

    public String getImeiSessionKey() {
        return preferences.getString("imei_session_key", "");
    }

    public boolean hasActivated() {

        return preferences.getBoolean("has_activate", false);
    }

    public int getStartNum() {

        // Reads 1 until setStartNum stores a count.
        return preferences.getInt("start_num", 1);
    }

    public int getEditPhotoNum() {

        return preferences.getInt("edit_photo_num", 1);
    }

    public boolean isHintRom() {

        return preferences.getBoolean("is_hint_rom", true);
    }

    public synchronized long getUserGrade() {

        // Defaults to 1 (the long literal 1l) when no grade exists for the current startTime
        // suffix.
        return preferences.getLong("user_grade_now" + DeviceInfo.startTime, 1l);
    }

    public long getStampShopUpdateTime() {

        // Reads 0 when the stamp shop time was never set. getTestShopUpdateTime and
        // getDiscoverUpdateTime follow the same rule.
        return preferences.getLong("stamp_shop_latest_update_time", 0);
    }

    public boolean isStampLibNewIconShown() {
        return preferences.getBoolean("stamp_lib_new_icon_show_status", false);
    }

    public long getTestShopUpdateTime() {

        return preferences.getLong("test_shop_latest_update_time", 0);
    }

    public long getDiscoverUpdateTime() {

        return preferences.getLong("discover_latest_update_time", 0);
    }

}

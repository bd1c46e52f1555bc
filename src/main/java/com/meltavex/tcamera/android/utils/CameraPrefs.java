/*
 * Stores camera-app settings in two places. The static helpers read and write any int or string
 * key in the default shared preferences, using either a passed context or
 * TCameraApplication.getContext(). An instance instead wraps one named preferences file that holds
 * fixed boolean flags and the test API URL, reading through prefs and writing through one shared
 * editor. Every write uses commit, so it has reached storage when the call returns.
 */
package com.meltavex.tcamera.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.api.ApiClient;

public class CameraPrefs {

    /**
     * With a null context, prefs and editor stay null and every instance method then throws
     * NullPointerException; the static helpers do not use the instance.
     */
    public CameraPrefs(Context context) {

        if (context != null) {
            // MODE_MULTI_PROCESS makes getSharedPreferences check the file on disk for changes
            // made by another process of the app.
            this.prefs = context.getSharedPreferences(PREFS_CONFIG_NAME, Context.MODE_MULTI_PROCESS);
            // One editor serves every setter, and each setter commits right after its put, so no
            // write is left pending between calls.
            this.editor = prefs.edit();
        }
    }

    private static final String PREF_OPEN_VIDEO = "first_open_video";
    private static final String PREF_SELECT_TO_CAMERA = "first_select_to_camera";
    private static final String PREF_SAVE_ORIGINAL_IMG = "setting_save_original_img";
    private static final String PREF_GOTO_PHOTO_EDIT = "camera_goto_photo_edit";
    
	private static final String PREF_FIRST_OPEN_CAMERA = "first_open_camera";
	
    private static final String PREF_API_URL_TEST = "test_apiUrl";

    private static final String PREF_FIRST_OPEN_CAMERA_STAMP_GROUP = "first_open_camera_stamp_group";
    private static final String PREF_FIRST_OPEN_CAMERA_STAMP_CHILD = "first_open_camera_stamp_child";
    
    // Guide flags of the camera screen: true while the guide is still to be shown.
    private static final String PREF_CAMERA_GUIDE = "camera_guide_flag";
    private static final String PREF_STAMP_GUIDE = "stamp_guide_flag";

    /**
     * This file is separate from the default preferences used by the static helpers, so a key
     * written through one path cannot be read through the other.
     */
    private static final String PREFS_CONFIG_NAME = "camera_mcs_url";
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    
    


	/**
	 * A key that was never written reads as 0.
	 */
	public static int getIntPref(String name) {
		return getIntPrefWithDefault(name, 0);
	}

	
    public static void setIntPref(String name, int value) {
    	setIntPrefWithContext(name, value, TCameraApplication.getContext());
    }
    
    /**
     * commit writes synchronously on the calling thread, and its success flag is not passed back
     * to the caller.
     */
    public static void setIntPrefWithContext(String name, int value, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putInt(name, value).commit();
    }

    public static void removePrefWithContext(String name, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().remove(name).commit();
    }
    
    public static void setStringPref(String name, String value ) {
    	setStringPrefWithContext(name,value,TCameraApplication.getContext());
    }
    
    public static void setStringPrefWithContext(String name, String value, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(name, value).commit();
    }
    
    public static int getIntPrefWithDefault(String name, int defaultValue) {
    	return getIntPrefWithContext(name, defaultValue, TCameraApplication.getContext());
    }

    public static int getIntPrefWithContext(String name, int defaultValue, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(name, defaultValue);
    }
    
    public static String getStringPref(String name,String defaultValue) {
    	return getStringPrefWithContext(name, defaultValue, TCameraApplication.getContext());
    }
    
    public static String getStringPrefWithContext(String name, String defaultValue, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(name, defaultValue);
    }
    
    public static void removePref(String name) {
    	removePrefWithContext(name, TCameraApplication.getContext());
    }

    /**
     * Falls back to ApiClient.baseUrl only while the key has never been written; after
     * setTestApiUrl with an empty value, the stored "" is returned instead.
     */
    public String getTestApiUrl() {
       return  prefs.getString(PREF_API_URL_TEST, ApiClient.baseUrl);
    }

    public void setFirstOpenCamera(boolean val){
        editor.putBoolean(PREF_FIRST_OPEN_CAMERA, val).commit();
    }


    public void setFirstOpenCameraStampGroup(boolean val){
        editor.putBoolean(PREF_FIRST_OPEN_CAMERA_STAMP_GROUP, val).commit();
    }
    /**
     * Every boolean flag here reads true when it has never been written, except isSaveOriginalImg.
     */
    public boolean isFirstOpenCamera() {
        return prefs.getBoolean(PREF_FIRST_OPEN_CAMERA,true);
    }

    /**
     * Null and empty input both store "", which keeps the key present rather than removing it.
     */
    public void setTestApiUrl(String apiUrl){
        if(!TextUtils.isEmpty(apiUrl)){
            editor.putString(PREF_API_URL_TEST, apiUrl).commit();
        }else{
            editor.putString(PREF_API_URL_TEST, "").commit();
        }

    }

    public void setFirstOpenCameraStampChild(boolean val){
        editor.putBoolean(PREF_FIRST_OPEN_CAMERA_STAMP_CHILD, val).commit();
    }
    
    public boolean isFirstOpenCameraStampGroup() {
        return prefs.getBoolean(PREF_FIRST_OPEN_CAMERA_STAMP_GROUP,true);
    }

    public void setFirstSelectToCamera(boolean val) {
        editor.putBoolean(PREF_SELECT_TO_CAMERA, val).commit();
    }
    
    public boolean isFirstOpenCameraStampChild() {
        return prefs.getBoolean(PREF_FIRST_OPEN_CAMERA_STAMP_CHILD,true);
    }


    public void setFirstOpenVideo(boolean val) {
        editor.putBoolean(PREF_OPEN_VIDEO, val).commit();
    }
    
    
    public boolean isFirstSelectToCamera() {
        return prefs.getBoolean(PREF_SELECT_TO_CAMERA, true);
    }
    
    public void setSaveOriginalImg(boolean val) {
        editor.putBoolean(PREF_SAVE_ORIGINAL_IMG, val).commit();
    }
    
    public boolean isFirstOpenVideo() {
        return prefs.getBoolean(PREF_OPEN_VIDEO, true);
    }
    
    public void setGotoPhotoEdit(boolean val) {
        editor.putBoolean(PREF_GOTO_PHOTO_EDIT, val).commit();
    }
    /**
     * Defaults to false; it is the only flag here that does.
     */
    public boolean isSaveOriginalImg() {
        return prefs.getBoolean(PREF_SAVE_ORIGINAL_IMG, false);
    }
    
    
    public boolean isGotoPhotoEdit() {
        return prefs.getBoolean(PREF_GOTO_PHOTO_EDIT, true);
    }
    
    public boolean getCameraGuideFlag() {
        return prefs.getBoolean(PREF_CAMERA_GUIDE, true);
    }

    public void setCameraGuideFlag(boolean val) {
        editor.putBoolean(PREF_CAMERA_GUIDE, val).commit();
    }

    public boolean getStampGuideFlag() {
        return prefs.getBoolean(PREF_STAMP_GUIDE, true);
    }

    public void setStampGuideFlag(boolean val) {
        editor.putBoolean(PREF_STAMP_GUIDE, val).commit();
    }

}

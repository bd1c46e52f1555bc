/*
 * Persists camera-related values in the "camera_setting" shared preferences, storing every value
 * as a string, numbers included, and committing each write synchronously. The context must be
 * non-null, since a null one leaves prefs and editor unset and any later call throws.
 */
package com.meltavex.filter.gpuimage.util;

import android.content.Context;
import android.content.SharedPreferences;

public class CameraSettings {

    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    public CameraSettings(Context context) {
        if (context != null) {
            prefs = context.getSharedPreferences("camera_setting", Context.MODE_MULTI_PROCESS);
            editor = prefs.edit();
        }
    }

    public String getFaceData() {
        return prefs.getString("face_data", "");
    }

    public void setRandom(int p) {
        editor.putString("random", p + "").commit();
    }

    /**
     * Serializes the array as comma-terminated decimals, e.g. {1.5, 2.0} becomes "1.5,2.0,"; null
     * and empty arrays both store the empty string.
     */
    public void setFaceData(float[] input) {
        if (input == null) {
            editor.putString("face_data", "").commit();
        } else if (input.length > 0) {
            StringBuffer buffer = new StringBuffer();
            for (float item : input) {
                buffer.append(item + ",");
            }
            editor.putString("face_data", buffer.toString()).commit();
        } else {
            editor.putString("face_data", "").commit();
        }

    }

    public void clearFaceData() {
        editor.putString("face_data", "").commit();
    }

    /**
     * Clears the stored face data, face count and random pick.
     */
    public void reset() {
        editor.remove("face_data").remove("hat").remove("random").commit();
    }

    public void setHat(int hat) {
        editor.putString("hat", hat + "").commit();
    }

    public int getHat() {
        // Parses the stored string back to an int, defaulting to 0 when no hat was set.
        return Integer.valueOf(prefs.getString("hat", "0"));
    }

}

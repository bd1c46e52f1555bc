/*
 * Decides on each broadcast whether the device must first register or can upload at once, and
 * provides the shared pieces both worker threads use. The register thread sends buildClientInfo
 * and buildSignature, then passes the response to handleRegisterResponse. That method saves the
 * user id and session key in PreferenceStore and starts the upload thread. The upload thread adds
 * the stored session key and the city JSON. The session key in PreferenceStore is the only state
 * linking the two steps, and while it is empty every broadcast goes back to registration.
 */
package com.meltavex.tcamera.android.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.meltavex.tcamera.android.base.AppInfo;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.android.utils.Md5Util;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadSystemInfoReceiver extends BroadcastReceiver
{

    public UploadSystemInfoReceiver()
    {
    }

    /**
     * Builds a one-field JSON text holding the saved city, or an empty string when none is saved,
     * for example {"city":""}. The context argument is not read.
     */
    String buildCityJson(Context context)
    {
        PreferenceStore preferencestore = PreferenceStore.getInstance();
        String s;
        if(null == (s = preferencestore.getCity()))
            s = "";
        JSONObject jsonobject = new JSONObject();
        try
        {
            // JSONObject.put declares a checked JSONException, so it has to be caught even for a
            // plain string value.
            jsonobject.put("city", s);
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        AppUtils.log((Object) "Morgan", jsonobject.toString());
        return jsonobject.toString();
    }

    private void startRegisterThread()
    {
        (new RegisterMachineThread(this)).start();
    }

    /**
     * Reads the whole body line by line, dropping line breaks, and closes the stream whether or
     * not reading failed. If reading stops part way, whatever was read so far is still parsed.
     */
    void handleRegisterResponse(InputStream inputstream)
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream));
        StringBuilder stringbuilder = new StringBuilder();
        try
        {
            String line;
            while((line = reader.readLine()) != null)
                stringbuilder.append(line);
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        finally
        {
            try
            {
                inputstream.close();
            }
            catch(IOException closeexception)
            {
                closeexception.printStackTrace();
            }
        }
        JsonObject response = (JsonObject)JsonParser.parse(stringbuilder.toString());
        // Credentials are stored only when code is 0 and both userid and session_key are present.
        // A missing code reads as -1, so it counts as failure, and then nothing is saved and no
        // upload starts.
        if(response != null && (int)response.getLong("code", -1L) == 0 && response.has("userid") && response.has("session_key"))
        {
            int i = (int)response.getInt("userid");
            String sessionKey = response.getString("session_key");
            PreferenceStore.getInstance().setRegisterUserId(i);
            PreferenceStore.getInstance().setImeiSessionKey(sessionKey);
            // The upload starts only after the key is saved, because the upload thread reads the
            // session key from PreferenceStore.
            startUploadThread();
        }
        // Only the body length is logged, not the body, which carries the session key.
        Log.d("Morgan", (new StringBuilder("IMEI\u6CE8\u518C\u8FD4\u56DE\u6570\u636E = ")).append(stringbuilder.length()).toString());
    }

    private void startUploadThread()
    {
        (new UploadSystemInfoThread(this)).start();
    }

    /**
     * MD5 of version, model, os, uniqid, mac and from joined with no separator, for example "2.1"
     * + "Pixel" + "19_4.4.2" + id + mac + 3. Because imei and time are left out, separate
     * buildClientInfo calls give the same signature.
     */
    final String buildSignature()
    {
        JsonObject jsonobject1 = buildClientInfo();
        String s = jsonobject1.getString("version");
        String s1 = jsonobject1.getString("model");
        String s2 = jsonobject1.getString("os");
        String s3 = jsonobject1.getString("uniqid");
        String s4 = jsonobject1.getString("mac");
        int i = (int)jsonobject1.getInt("from");
        return Md5Util.md5((new StringBuilder()).append(s).append(s1).append(s2).append(s3).append(s4).append(i).toString());
    }

    /**
     * DeviceInfo is initialised on every call before its static deviceId and macAddress are read,
     * and imei and uniqid both carry deviceId. os joins the SDK string and the release, for
     * example "19_4.4.2". time makes each call's object differ.
     */
    final JsonObject buildClientInfo()
    {
        DeviceInfo.initDeviceInfo(TCameraApplication.getContext());
        JsonObject jsonobject = new JsonObject();
        jsonobject.put("imei", DeviceInfo.deviceId);
        jsonobject.put("os", (new StringBuilder()).append(android.os.Build.VERSION.SDK).append("_").append(android.os.Build.VERSION.RELEASE).toString());
        jsonobject.put("from", AppInfo.getFrom());
        jsonobject.put("uniqid", DeviceInfo.deviceId);
        jsonobject.put("version", AppInfo.getVersionName());
        jsonobject.put("mac", DeviceInfo.macAddress);
        jsonobject.put("model", Build.MODEL);
        jsonobject.put("time", System.currentTimeMillis());
        return jsonobject;
    }

    /**
     * onReceive runs on the main thread, so each branch moves the network work onto a new thread.
     */
    public final void onReceive(Context context, Intent intent)
    {
        Log.d("Morgan", "UploadSystemInfoReceiver onReceive()");
        // No session key yet: register the device first, which then uploads
        if(PreferenceStore.getInstance().getImeiSessionKey().equals(""))
            startRegisterThread();
        else
            startUploadThread();
    }
}

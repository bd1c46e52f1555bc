/*
 * Uploads device info and the saved city on a background thread once the device has a session key.
 * It rebuilds the client info and signature through the owning receiver, then adds the session key
 * from PreferenceStore and the city JSON as data. Everything is sent URL-encoded in the query of a
 * POST. A 200 response body is read and parsed only to log the outcome; nothing is stored, and
 * exceptions inside the try are caught and printed.
 */
package com.meltavex.tcamera.android.message;

import android.content.Context;
import android.util.Log;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

class UploadSystemInfoThread extends Thread
{

    final UploadSystemInfoReceiver owner;

    UploadSystemInfoThread(UploadSystemInfoReceiver receiver)
    {
        super();
        owner = receiver;
    }

    public void run()
    {
        JsonObject jsonobject = owner.buildClientInfo();
        try
        {
            String s2 = owner.buildSignature();
            PreferenceStore preferencestore = PreferenceStore.getInstance();
            // The key is read fresh from PreferenceStore rather than passed in, so after
            // registration it is the value handleRegisterResponse just saved.
            String s3 = preferencestore.getImeiSessionKey();
            Context context = TCameraApplication.getContext();
            // s1 is reused: it first holds the city JSON, then the full query string that carries
            // it as the data parameter.
            String s1 = owner.buildCityJson(context);
            // Parameter order is clientInfo, sig, session_key, data. Each value is URL-encoded as
            // UTF-8, so {"city":"A B"} becomes %7B%22city%22%3A%22A+B%22%7D.
            s1 = (new StringBuilder()).append("?").append("clientInfo").append("=").append(URLEncoder.encode(jsonobject.toJsonString(), "UTF-8")).append("&").append("sig").append("=").append(URLEncoder.encode(s2, "UTF-8")).append("&").append("session_key").append("=").append(URLEncoder.encode(s3, "UTF-8")).append("&").append("data").append("=").append(URLEncoder.encode(s1, "UTF-8")).toString();
            URL url = new URL((new StringBuilder("http://reg.photoapp.example/solo/machine/upload")).append(s1).toString());
            // The query carries the session key, so only the path is logged
            Log.d("Morgan", (new StringBuilder("\u4E0A\u4F20\u8BF7\u6C42 = ")).append(url.getPath()).toString());
            HttpURLConnection httpurlconnection = (HttpURLConnection)url.openConnection();
            httpurlconnection.setConnectTimeout(5000);
            httpurlconnection.setRequestMethod("POST");
            Log.d("Morgan", (new StringBuilder("responseCode = ")).append(httpurlconnection.getResponseCode()).toString());
            if(httpurlconnection.getResponseCode() == 200)
            {
                InputStream inputstream = httpurlconnection.getInputStream();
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
                // Only an explicit code of 0 logs success, since a missing code defaults to -1.
                // Both outcomes then log the raw body.
                if(response != null && (int)response.getLong("code", -1L) == 0)
                    Log.d("Morgan", "\u4E0A\u4F20\u6210\u529F");
                Log.d("Morgan", (new StringBuilder("\u8FD4\u56DE\u6570\u636E = ")).append(stringbuilder.toString()).toString());
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}

/*
 * Registers the device with a remote endpoint on a background thread. The owning receiver supplies
 * the client info JSON and its MD5 signature, and both are sent URL-encoded in the query of a
 * POST. On a 200 response the body stream goes back to the owner, which stores the returned
 * credentials and starts the upload step.
 */
package com.meltavex.tcamera.android.message;

import android.util.Log;

import com.meltavex.tcamera.utils.json.JsonObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

class RegisterMachineThread extends Thread
{

    final UploadSystemInfoReceiver owner;

    RegisterMachineThread(UploadSystemInfoReceiver receiver)
    {
        super();
        owner = receiver;
    }

    public void run()
    {
        try
        {
            JsonObject jsonobject = owner.buildClientInfo();
            // buildClientInfo runs again inside buildSignature, but the signature leaves out the
            // time field, so it still matches the client info built just above.
            String s = owner.buildSignature();
            s = (new StringBuilder()).append("?").append("clientInfo").append("=").append(URLEncoder.encode(jsonobject.toJsonString(), "UTF-8")).append("&").append("sig").append("=").append(URLEncoder.encode(s, "UTF-8")).toString();
            // The request has no body; every parameter travels in the query string built above.
            URL url = new URL((new StringBuilder("http://reg.photoapp.example/solo/machine/reg")).append(s).toString());
            Log.d("Morgan", (new StringBuilder("\u6CE8\u518C\u8BF7\u6C42 = ")).append(url).toString());
            HttpURLConnection httpurlconnection = (HttpURLConnection)url.openConnection();
            httpurlconnection.setConnectTimeout(5000);
            httpurlconnection.setRequestMethod("POST");
            httpurlconnection.setUseCaches(false);
            // getResponseCode sends the request and waits for the status. The second call below
            // reuses the status the connection already holds rather than sending the request
            // again.
            Log.d("Morgan", (new StringBuilder("responseCode = ")).append(httpurlconnection.getResponseCode()).toString());
            // Any status other than 200 ends the thread quietly, as do the exceptions caught
            // below. The session key then stays empty, so the next broadcast tries registration
            // again.
            if(httpurlconnection.getResponseCode() == 200)
            {
                InputStream inputstream = httpurlconnection.getInputStream();
                owner.handleRegisterResponse(inputstream);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}

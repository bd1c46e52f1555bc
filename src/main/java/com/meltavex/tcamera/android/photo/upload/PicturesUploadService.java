/*
 * Service that takes a list of photos and account values in its start intent. It copies the
 * account values into static fields of DeviceInfo and ApiClient, then runs a PhotoUploader on the
 * list. For its whole lifetime it keeps LogoutReceiver registered, which stops the service when
 * the log-out broadcast arrives.
 */
package com.meltavex.tcamera.android.photo.upload;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.utils.DeviceInfo;

import java.util.ArrayList;

public class PicturesUploadService extends Service {
    BroadcastReceiver logoutReceiver = new LogoutReceiver(this);

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null lets no client bind.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The action name comes from a string resource, so the log-out sender must use the same
        // resource value.
        registerReceiver(logoutReceiver, new IntentFilter(getResources().getString(R.string.action_log_out)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (logoutReceiver != null) {
            unregisterReceiver(logoutReceiver);
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extras are copied first, so the static values are in place before the uploader runs.
        applyIntentExtras(intent);
        if (intent != null) {
            ArrayList<PhotoInfoModel> photos = intent.getParcelableArrayListExtra("photoList");
            if (photos != null) {
                // uploadPhotos runs synchronously inside onStartCommand, on the service's main
                // thread, and compresses each photo there.
                new PhotoUploader(this, photos).uploadPhotos();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void applyIntentExtras(Intent intent) {
        if (intent != null) {

            // A missing user_id extra gives 0, and each missing string extra gives null.
            DeviceInfo.startTime = intent.getLongExtra("user_id", 0);
            DeviceInfo.lastName = intent.getStringExtra("account");
            DeviceInfo.lastValue = intent.getStringExtra("password");

            DeviceInfo.userId = intent.getStringExtra("ticket");
            DeviceInfo.sessionId = intent.getStringExtra("web_ticket");
            DeviceInfo.channelId = intent.getStringExtra("uniq_key");
            DeviceInfo.lastUrl = intent.getStringExtra("user_name");

            ApiClient.sessionKey = intent.getStringExtra("session_key");
            ApiClient.signSecret = intent.getStringExtra("secret_key");

            // Only the session key is changed from null to ""; the other copied values can stay
            // null.
            if(ApiClient.sessionKey == null){
                ApiClient.sessionKey = "";
            }

        }
    }

}

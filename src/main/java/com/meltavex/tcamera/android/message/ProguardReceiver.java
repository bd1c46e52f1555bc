/*
 * Starts PushService on any broadcast, whatever the intent's action. Starting it runs onCreate,
 * which sets the daily alarms, when the service is not already running.
 */
package com.meltavex.tcamera.android.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 防止Push服务被杀后不自动重启接收器
 * 
 */
public class ProguardReceiver extends BroadcastReceiver {

    private final String tag = "ProguardReceiver";

    public ProguardReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Dana", "尝试启动PushService");
        context.startService(new Intent(context, PushService.class));
    }
}

/*
 * Logs each broadcast and returns at once unless DeviceInfo.startTime is positive; it then reads
 * the isSendSuccess and isShowVideoList boolean extras, each false when the intent lacks it.
 */
package com.meltavex.tcamera.android.queue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;

public class QueueBroadcastReceiver extends BroadcastReceiver{
    @Override
    public final void onReceive(Context context, Intent intent) {

        AppUtils.log("QueueBroadcastReceiver", "@onReceive");
        if(DeviceInfo.startTime <= 0){
            return;
        }

        boolean isSendSuccess = intent.getBooleanExtra("isSendSuccess", false);
        boolean isShowVideoList = intent.getBooleanExtra("isShowVideoList", false);
        if(isSendSuccess){

        }else if(isShowVideoList){

        }else{

        }
    }



}

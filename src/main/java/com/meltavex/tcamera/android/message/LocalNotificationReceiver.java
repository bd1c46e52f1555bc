/*
 * Shows a rotating local notification that opens the homepage, but only while PreferenceStore
 * reports the app as not yet activated.
 */
package com.meltavex.tcamera.android.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meltavex.tcamera.android.setting.PreferenceStore;

public class LocalNotificationReceiver extends android.content.BroadcastReceiver {

    private PushMessage message;

    public static final String[] MESSAGES = {"带创意贴纸的相机,照出个性照片!", "贴纸相机让你的照片欢乐起来!", "这是一款为你量身定制的相机!", "能云端同步照片的相机,你还要我说什么?",
        "用它拍出来的照片会说话!你敢信吗?", "最萌相机带你玩转贴纸!", "自拍头上会长草?就是这款相机 App,让你萌起来!", "系统提示:相机 App 已经安装完成。加入最新贴纸!",
        "相机已经升级完成,加入全新贴纸和滤镜!", "更新提示:小贴相机新版已完成!",};

    /**
     * Returns the message at the stored position and saves the next position, wrapping at the end.
     * With 10 messages, position 9 returns the last one and stores 0. The stored position must lie
     * in 0 to 9, or the array lookup throws.
     */
    private String nextMessage() {
        int cnt = PreferenceStore.getInstance().getLocalNotificationPos();
        PreferenceStore.getInstance().setLocalNotificationPos(
                (cnt + 1) % MESSAGES.length);
        return MESSAGES[cnt];
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("lumo LocalNotificationReceiver", "onReceive");
        if (intent != null) {
            message = new PushMessage();
            // The position advances on every broadcast, even when the activation check below
            // suppresses the notification.
            String text = nextMessage();
            message.text = text;
            message.content = text;
            message.action = PushAction.ACTION_LOCAL;
            if (!PreferenceStore.getInstance().hasActivated()) {
                NotificationHelper.getInstance().dispatch(message);
            }
        }
    }
}

/*
 * Keeps a repeating wakeup alarm that broadcasts the com.meltavex.android.RESIDENT_HEART action
 * every 20 seconds while the service lives. The alarm is scheduled in onCreate and cancelled in
 * onDestroy, which also broadcasts destroyAction. The service offers no binding.
 */
package com.meltavex.tcamera.android.message;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.meltavex.tcamera.android.base.TCameraApplication;

public class NewPushService extends Service {

    public static String destroyAction = "push_service_destroy";

    /**
     * Milliseconds between heartbeats: 20000 ms is 20 seconds.
     */
    private static int heartbeatInterval = 20000;
    AlarmManager alarmManager;

    private void scheduleHeartbeat() {
        // Cancelling first sets alarmManager before setRepeating uses it, and drops any earlier
        // heartbeat so that only one repeats.
        cancelHeartbeat();
        Intent common = new Intent();
        common.setAction("com.meltavex.android.RESIDENT_HEART");
        PendingIntent sende = PendingIntent.getBroadcast(TCameraApplication
                .getContext(), 0, common, 0);
        // The first heartbeat fires at once and then repeats every heartbeatInterval. Elapsed
        // realtime counts time spent asleep and ignores wall-clock changes.
        long triggerAtTime = SystemClock.elapsedRealtime();
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                triggerAtTime, heartbeatInterval, sende);
    }

    private void cancelHeartbeat() {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) TCameraApplication.getContext()
                    .getSystemService("alarm");
        }

        // The action and request code 0 must match those in scheduleHeartbeat, or the
        // PendingIntent would not match and cancel would leave the alarm running.
        Intent common = new Intent();
        common.setAction("com.meltavex.android.RESIDENT_HEART");
        PendingIntent sende = PendingIntent.getBroadcast(TCameraApplication
                .getContext(), 0, common, 0);
        alarmManager.cancel(sende);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.e("lumo", "NewPushService onCreate");
        scheduleHeartbeat();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.e("lumo", "NewPushService destroy");
        stopForeground(true);
        sendBroadcast(new Intent(destroyAction));
        cancelHeartbeat();
        super.onDestroy();
    }
}

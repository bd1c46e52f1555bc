/*
 * Sets three daily repeating alarms, at 11:30, 17:00 and 21:30, that each broadcast to
 * GetPushReceiver, which then fetches and shows a push. The alarms are set in onCreate, and
 * onDestroy broadcasts action_start_push_service.
 */
package com.meltavex.tcamera.android.message;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;

/**
 * Push服务
 * */
public class PushService extends Service {

    public static int DEFAULT_HOUR = 11;
    public static int DEFAULT_MINUTE = 00;
    public static int DEFAULT_SECOND = 00;
    public static int DAY_MILLIS = 86400000;

    /**
     * Repeat period of one day: 24 × 60 × 60 × 1000 = 86400000 ms, the same value as DAY_MILLIS.
     */
    private final int dayInterval = 86400000;
    private final String tag = "PushService";
    private Context context;
    private AlarmManager alarmManager;

    public PushService() {

    }

    private void sendStartBroadcast() {
        Intent intent = new Intent("action_start_push_service");
        sendBroadcast(intent);
    }

    // 定点闹钟
    public void scheduleDaily(int seq, int hour, int min, int sec) {
        alarmManager = (AlarmManager) getSystemService("alarm");

        Intent intent = new Intent(this, GetPushReceiver.class);
        // seq is the request code, so each slot gets its own PendingIntent even though the intents
        // are equal. Reusing a seq replaces that slot's alarm.
        PendingIntent sender = PendingIntent.getBroadcast(
                getApplicationContext(), seq, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Clears any alarm left in this slot by an earlier onCreate before the new time is set.
        alarmManager.cancel(sender);

        // Only hour, minute and second are set on today's date. A time already past today is moved
        // to tomorrow, since AlarmManager delivers an alarm in the past right away.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
        // At 12:00, the 11:30 slot lands tomorrow while 17:00 and 21:30 stay today. Milliseconds
        // are not reset, so each time keeps the fraction of the current second.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // RTC_WAKEUP follows wall-clock time and wakes the device; the alarm then repeats every
        // dayInterval.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), dayInterval, sender);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("Dana", "PushService onCreate()");

        this.context = this;

        // Slots 0, 1 and 2 must stay distinct, or a later call would replace an earlier time.
        scheduleDaily(0, 11, 30, 0);
        scheduleDaily(1, 17, 0, 0);
        scheduleDaily(2, 21, 30, 0);

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d("Dana", "PushService onDestroy()");
        sendStartBroadcast();
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.d("Dana", "PushService onStart()");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("Dana", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }
}

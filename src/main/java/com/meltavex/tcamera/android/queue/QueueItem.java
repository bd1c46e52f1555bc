/*
 * Holds the state of one queued job: a status code, an enabled flag, attempt and retry counters,
 * start and last timestamps, a tag, a summary, a JSON callback and a list of items. Subclasses
 * override the many empty hooks, such as onStarted, onFailed and onFinished, and the extra-text
 * and thumbnail getters. The constructor reads the application context and the SendQueue
 * singleton's callback, so both must be ready before any item is built. setStatus and setEnabled
 * store the new value first and then fire their hooks. The notification is built once and later
 * cancelled on the main thread, using an id taken from the start time.
 */
package com.meltavex.tcamera.android.queue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.publisher.UploadItem;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class QueueItem {
    private Context context;

    /**
     * Status code read by getStatusText: 0 wait, 1 sending, 2 interrupted or dropped, 3 success.
     */
    private int status;
    private String tag;
    private JsonObject callback;
    private String summary;

    private RequestCallback group;

    /**
     * Built as a synchronized list, so single calls are thread-safe, but iteration still needs a
     * lock on the list itself.
     */
    protected List items;
    private ResultCallback dataSource;

    private int retryCount = 0;
    protected int createdCount = 0;
    /**
     * Raised only by incrementAttempts, including through handleResult(false), or replaced by
     * setAttempts; it is kept apart from retryCount.
     */
    protected int attempts = 0;

    private long startTime = 0;
    private long lastTime = 0;
    private long duration = 0;

    /**
     * Tied to the main looper, so anything posted here runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Notification notification;
    private RemoteViews remoteViews;

    private boolean cancelable = true;

    private boolean enabled = true;

    public QueueItem() {
        context = TCameraApplication.getContext();
        dataSource = SendQueue.getInstance().getCallback();
        // Start and last time both begin at the moment of construction; setStartTime also changes
        // the id that scheduleCancel cancels.
        startTime = System.currentTimeMillis();
        lastTime = System.currentTimeMillis();
        items = Collections.synchronizedList(new ArrayList());
        createdCount += 1;
    }

    public void handleResult(boolean result) {
        // Only a failed result counts as an attempt; a success leaves the counters as they are.
        if (result == false) {
            this.incrementAttempts();
        }
    }

    public final void setCreatedCount(int count) {
        createdCount = count;
    }

    public final void setStatus(int status) {
        this.status = status;
        // The hook runs after the field is set, so an override that calls getStatus sees the new
        // value.
        onStatusChanged(status);
    }

    public final int getStatus() {
        return status;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final void setStartTime(long time) {
        startTime = time;
    }

    public final long getLastTime() {
        return lastTime;
    }

    public final void setLastTime(long time) {
        lastTime = time;
    }

    public final void setAttempts(int count) {
        attempts = count;
    }

    public RemoteViews getRemoteViews() {
        if (remoteViews == null) {
        }
        return remoteViews;
    }

    public Notification getNotification2() {
        // Built lazily and cached, so later calls return the same object even if the remote views
        // change.
        if (this.notification == null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(TCameraApplication.getContext());
            Notification notification = builder.getNotification();
            // Auto-cancel removes the notification when tapped; setting defaults to 0 turns off
            // the default sound, vibration and lights.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults = 0;
            notification.contentView = this.getRemoteViews();
            this.notification = notification;
        }
        return notification;
    }

    public void onStatusChanged(int status) {
    }


    public void onTimeout(long timeout) {
    }

    public void onEnabledChanged(boolean enabled) {
    }

    public void onResume() {

    }

    public void onMessage(String msg) {

    }

    public boolean isSilent() {
        return false;
    }

    public List getItems() {
        return items;
    }

    public void onStarted() {

    }

    public String getStatusText() {
        String sb = "";
        // Each known status joins the shared prefix string and a state string; for example, status
        // 2 with enabled false gives prefix plus the dropped text. Any other code gives an empty
        // string.
        switch (getStatus()) {
            case 0:
                sb = context.getString(R.string.queue_message_prefix_status) + context.getString(R.string.queue_message_wait);
                break;
            case 1:
                sb = context.getString(R.string.queue_message_prefix_status) + context.getString(R.string.queue_message_status_sending);
                break;
            case 2:
                if (!this.isEnabled()) {
                    sb = context.getString(R.string.queue_message_prefix_status) + context.getString(R.string.queue_message_status_droped);
                } else {
                    sb = context.getString(R.string.queue_message_prefix_status) + context.getString(R.string.queue_message_status_interupt);
                }
                break;
            case 3:
                sb = context.getString(R.string.queue_message_prefix_status) + context.getString(R.string.queue_message_status_success);
                break;
            default:
                sb = "";
        }
        return sb;

    }

    public UploadItem prepare(UploadItem item, FakeFeedMatcher fakeFeedMatcher) {
        return item;
    }

    public UploadItem prepareWithFlag(UploadItem item, FakeFeedMatcher fakeFeedMatcher, boolean isAlbum) {
        return item;
    }

    public final ResultCallback getDataSource() {
        return dataSource;
    }


    public void scheduleCancel() {
        // Waits 1000 ms, then cancels on the UI thread the notification whose id is the start time
        // cast to int, keeping only its low 32 bits.
        mainHandler.postDelayed(new Runnable() {
            public void run() {
                final NotificationManager mgr = (NotificationManager) TCameraApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                mgr.cancel((int) getStartTime());
            }
        }, 1000);
    }


    public void onPublished(UploadItem item) {

    }

    /**
     * Writes the upload item's fields into the given object and returns that same object.
     */
    public JSONObject toJson(UploadItem item, JSONObject json) {
        try {
            json.put("id", item.getId());
            json.put("group_id", item.getGroupId());

            json.put("url", item.getUrl());
            json.put("current_session", item.getCurrentSession());
            json.put("priority", item.getPriority());
            json.put("type", item.getType());

            json.put("request_type", item.getRequestType());
            json.put("is_show_no_net_toast", item.isShowNoNetToast());
        } catch (Throwable e) {
            e.printStackTrace();
            AppUtils.logError(e);
        }

        return json;
    }

    public final void incrementAttempts() {
        attempts += 1;
    }

    public void setDuration(long duration) {
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public final String getTag() {
        return tag;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final String getDisplayText() {
        // A non-empty item list defers to getExtraText, which returns null unless overridden; an
        // empty list falls back to the summary, which may also be null.
        if (getItems().size() > 0) {
            return getExtraText();
        }
        else {
            return summary;
        }
    }

    public String getExtraText() {
        return null;
    }

    public Bitmap getThumbnail() {
        return null;
    }

    public void onFailed() {

    }

    public void onCancelled() {

    }

    public void onFinished() {

    }

    public final void setCallback(JsonObject callback) {
        this.callback = callback;
    }

    public final JsonObject getCallback() {
        return callback;
    }

    public final RequestCallback getGroup() {
        return group;
    }

    public void onBind(FakeFeedMatcher matcher) {
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // As with setStatus, the hook fires after the flag is stored; getStatusText reads this
        // flag to tell dropped from interrupted for status 2.
        onEnabledChanged(enabled);
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public void onStop() {
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public final int getAttempts() {
        return attempts;
    }

    public final int getCreatedCount() {
        return createdCount;
    }

    public final boolean isCancelable() {
        return cancelable;
    }

}

/*
 * Moves a queued VideoUploadRecord through a status-driven pipeline and shows each step in a
 * notification. resumeTask picks the step from the record's status: requestUploadToken fetches a
 * token, uploadWithToken sends the file on the UploadTaskManager executor, reportStatistics sends
 * the cover, and saveVideo commits the record through ApiClient. Each step saves the new status to
 * VideoQueue, refreshes queue data through persistTasks and posts a notification update. Steps
 * share the static VideoQueue.isUploading flag, which is cleared when a step fails or the commit
 * finishes. They also share one pending main-thread message (what 512) that acts as the upload
 * watchdog.
 */
package com.meltavex.tcamera.android.upload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.queue.QueueBroadcastReceiver;
import com.meltavex.tcamera.android.queue.QueueDataHelper;
import com.meltavex.tcamera.android.queue.UploadTaskManager;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

import java.io.File;

/**
 * Drives a queued short video through its upload steps (token request, file upload,
 * cover upload, commit) and shows the progress in a notification.
 */
public class VideoUploadManager {

    /**
     * Created on first use by ensureWorkerHandler, so it stays null until the first notification
     * update.
     */
    private Handler workerHandler;
    /**
     * Runs on the main looper. It handles only the 512 watchdog message, and it also carries the
     * delayed notification cancellations.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 512:
                    AppUtils.log("VideoUploadUtil", "60秒超时");
                    handleUploadTimeout(msg);
                    break;
            }
        }
    };

    /**
     * On a watchdog timeout, marks the record status 8 with errorCode 10, saves and persists it,
     * and then calls the same UploadManager init that dropTask uses. When UploadManager is not
     * ready nothing happens, and isUploading keeps its value.
     */
    private void handleUploadTimeout(Message msg) {
        if (UploadManager.INSTANCE.isReady()) {
            // The percent from the onProgress call that last armed this message, or 0 when it was
            // armed before any progress arrived.
            int progress = msg.arg2;
            if (msg != null && msg.obj != null) {
                VideoUploadRecord item = (VideoUploadRecord) msg.obj;
                item.status = 8;
                item.errorCode = 10;

                VideoQueue.getInstance().saveStatus(item);
                VideoQueue.getInstance().saveExtra(item);

                postNotificationUpdate(progress, item);
                persistTasks();
                UploadManager.INSTANCE.init(item.videoPath);
            }
            // Cleared even when the message carries no record.
            VideoQueue.isUploading = false;

        }
    }

    /**
     * The RemoteViews and Notification are shared by every task, so each updateNotification
     * rewrites them before posting under that task's id.
     */
    private RemoteViews remoteViews;
    private Notification notification;
    private NotificationManager notificationManager;

    /**
     * Set once by initStateListener to an empty UploadMarker.
     */
    private UploadMarker stateListener;

    /**
     * Runs on the first getInstance call and needs the TCameraApplication context. It builds a
     * notification with only a small icon and attaches the custom layout as its content view.
     */
    public VideoUploadManager() {
        remoteViews = new RemoteViews(TCameraApplication.getContext().getPackageName(), R.layout.video_upload_notification_layout);
        notification = new NotificationCompat.Builder(TCameraApplication.getContext()).setSmallIcon(R.drawable.upload_icon).getNotification();
        notificationManager = (NotificationManager) TCameraApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notification.contentView = remoteViews;
    }

    /**
     * Builds the watchdog message: arg2 holds the progress to show on timeout, and obj holds the
     * record that the timeout marks as failed.
     */
    private Message buildMessage(VideoUploadRecord item, int progress) {
        Message msg = new Message();
        msg.what = 512;
        msg.arg2 = progress;
        msg.obj = item;
        return msg;
    }

    public static VideoUploadManager getInstance() {
        return UploadManagerHolder.instance;
    }

    /**
     * Returns the value of the first "key=" parameter, or null when the url is empty, has no '?',
     * or has no "key=". For example, "h/p?a=1&key=abc&b=2" is cut to "key=abc&b=2" and then to
     * "abc".
     */
    private String extractKey(String url) {
        String key = null;
        if (!TextUtils.isEmpty(url) && url.contains("?")) {
            int start = url.indexOf("key=");
            if (start >= 0) {
                key = url.substring(start);
                if (!TextUtils.isEmpty(key) && key.contains("&")) {
                    // The '&' searched for here is the first one after "key=", because the
                    // substring starts there. Index 4 skips the "key=" prefix.
                    key = key.substring(4, key.indexOf("&"));
                } else {
                    key = key.substring(4);
                }
            }
        }
        return key;
    }

    /**
     * Fetches the NotificationManager again when the delay ends. Posted runnables have what 0, so
     * removing 512 messages does not cancel them.
     */
    private void cancelNotificationDelayed(final int id, long delay) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((NotificationManager) TCameraApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE))
                        .cancel(id);
            }
        }, delay);
    }

    /**
     * Static and shared. It hears only the commit step's outcome: success with resource id and
     * share url, or an error with an empty message.
     */
    static UploadListener uploadListener;

    public static void setUploadListener(UploadListener listener) {
        uploadListener = listener;
    }

    /**
     * Does nothing unless the response has resource_id. The key comes from verifyUrl and is null
     * when that url has no key parameter.
     */
    private void reportResourceId(final VideoUploadRecord item, JsonObject jo) {
        if (jo != null && jo.containsKey("resource_id")) {
            long resourceId = jo.getLong("resource_id");
            String key = extractKey(item.verifyUrl);
            ApiClient.shortVideoCallback("" + resourceId, key, item.title);
        }
    }

    /**
     * Commit step. A record without a videoId is marked status 10 at once and gets no API call.
     * resumeTask calls this again for statuses 9 and 10.
     */
    private void saveVideo(final String videoId, final VideoUploadRecord item) {

        if (item == null || TextUtils.isEmpty(item.videoId)) {
            AppUtils.log("VideoUploadUtil", ">> saveVideo item 为空 或者 videoId为空");
            VideoQueue.isUploading = false;
            item.status = 10;
            VideoQueue.getInstance().saveStatus(item);
            persistTasks();
            postNotificationUpdate(100, item);
            return;
        }
        Log.d("DEV", "上传时取到的数值 ispublic == " + item.isPublic);
        // coverUrl is still unset here when the cover upload failed or the record has no cover,
        // because reportStatistics sets it only on success.
        ApiClient.saveShortVideo(videoId, item.title, item.description,
                new ResultCallback() {
                    @Override
                    public void onResult(RequestContext requestContext,
                                         JsonValue response) {

                        if (response != null && response instanceof JsonObject) {
                            JsonObject jo = (JsonObject) response;
                            if (AppUtils.checkResponse(requestContext, jo)) {
                                // A call counts as success only when result equals 1. The status
                                // 11 is saved before removeTask takes the record out of the queue.
                                if (jo != null && jo.containsKey("result") && jo.getLong("result") == 1) {
                                    if (!TextUtils.isEmpty(item.verifyUrl)) {
                                        reportResourceId(item, jo);
                                    }
                                    VideoQueue.isUploading = false;
                                    item.status = 11;
                                    VideoQueue.getInstance().saveStatus(item);
                                    VideoQueue.getInstance().removeTask(item.id);
                                    persistTasks();
                                    // Both values default to empty strings when the response lacks
                                    // them, so the listener never receives null from this branch.
                                    String resource_id = "";
                                    String shareUrl = "";
                                    if (jo.containsKey("resource_id")) {
                                        resource_id = jo.getString("resource_id");
                                    }
                                    if (jo.containsKey("shareUrl")) {
                                        shareUrl = jo.getString("shareUrl");
                                    }
                                    if (uploadListener != null) {
                                        uploadListener.onUploadComplete(resource_id, shareUrl);
                                    }

                                }
                            } else {
                                // Reached only when checkResponse rejects the response. Any
                                // error_code notifies the listener, but only code 10 with the
                                // matching error_msg text marks status 13 and errorCode 11.
                                if (jo != null && jo.containsKey("error_code")) {
                                    long error_code = jo.getLong("error_code");
                                    String error_msg = null;
                                    if (jo.containsKey("error_msg")) {
                                        error_msg = jo.getString("error_msg");
                                    }
                                    if (error_code == 10
                                            && !TextUtils.isEmpty(error_msg)
                                            && "审核不通过".equals(error_msg)) {
                                        VideoQueue.isUploading = false;
                                        item.status = 13;
                                        item.errorCode = 11;
                                        VideoQueue.getInstance().saveStatus(item);
                                        VideoQueue.getInstance().saveExtra(item);
                                        persistTasks();
                                    }
                                    if (uploadListener != null) {
                                        uploadListener.onUploadError("");
                                    }
                                }

                            }
                        }

                        // Fallback for every outcome not set to 11 or 13, such as a null or
                        // non-object response, a result other than 1, or other error codes. These
                        // become status 10 with errorCode 101, which resumeTask retries through
                        // saveVideo.
                        if (item.status != 11
                                && item.status != 13) {
                            VideoQueue.isUploading = false;
                            item.status = 10;
                            item.errorCode = 101;
                            VideoQueue.getInstance().saveStatus(item);
                            VideoQueue.getInstance().saveExtra(item);
                            persistTasks();
                        }
                        // Posts at 100 percent for every outcome, so the notification shows the
                        // final status text.
                        postNotificationUpdate(100, item);
                    }

                }, item.isPublic, item.coverUrl);
    }

    /**
     * Token step. Status 5 is set before the request, so inside the callback only the
     * non-empty-token branch can produce status 7. Any other response falls through to status 6
     * with errorCode 100.
     */
    private void requestUploadToken(final VideoUploadRecord item) {
        item.status = 5;
        postNotificationUpdate(0, item);
        persistTasks();
        ApiClient.getShortVideoToken(item.id, new ResultCallback() {
            @Override
            public void onResult(RequestContext requestContext, JsonValue response) {
                if (response != null && response instanceof JsonObject) {
                    JsonObject jo = (JsonObject) response;
                    if (AppUtils.checkResponse(requestContext, jo)) {
                        if (jo != null) {
                            // The server timestamp is stored as a string and passed to the upload
                            // as its timestamp argument.
                            long ts = jo.getLong("ts");
                            String token = jo.getString("token");

                            if (!TextUtils.isEmpty(token)) {
                                item.status = 7;
                                item.token = token;
                                item.tokenTimestamp = String.valueOf(ts);
                                VideoQueue.getInstance().saveAll(item);
                                // Starts the upload straight from the callback; uploadWithToken
                                // then moves the work onto the executor.
                                uploadWithToken(item);
                            }

                        }
                    }
                }
                if (item.status != 7) {
                    VideoQueue.isUploading = false;
                    item.status = 6;
                    item.errorCode = 100;
                    VideoQueue.getInstance().saveStatus(item);
                    VideoQueue.getInstance().saveExtra(item);
                    persistTasks();
                }
                // Posted after uploadWithToken was queued, so on success this 0 percent update can
                // land after the executor has already posted its own.
                postNotificationUpdate(0, item);
            }
        });
    }

    /**
     * Upload step, run on the UploadTaskManager executor. If UploadManager is not ready, the
     * record becomes status 8 with no error code and no watchdog. A missing path or file arms the
     * watchdog with zero delay, so the timeout handler marks status 8 and errorCode 10 on the next
     * main-loop turn.
     */
    final void uploadWithToken(final VideoUploadRecord item) {
        AppUtils.log("VideoUploadUtil", ">> uploadWithToken");
        UploadTaskManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (!UploadManager.INSTANCE.isReady()) {
                    VideoQueue.isUploading = false;
                    item.status = 8;
                    persistTasks();
                    VideoQueue.getInstance().saveStatus(item);
                    postNotificationUpdate(0, item);
                    return;
                }
                if (TextUtils.isEmpty(item.videoPath)) {
                    AppUtils.log("VideoUploadUtil", "视频地址为空");
                    sendDelayedMessage(buildMessage(item, 0), 0);
                    return;
                }
                File file = new File(item.videoPath);
                if (!file.exists()) {
                    AppUtils.log("VideoUploadUtil", "视频文件不存在");
                    sendDelayedMessage(buildMessage(item, 0), 0);
                    return;
                }

                AppUtils.log("VideoUploadUtil", "视频文件存在，地址： " + item.videoPath);
                // an upload that reports nothing for 60 seconds is treated as timed out
                sendDelayedMessage(buildMessage(item, 0), 60000);
                // resumeTask takes no action for status 5.
                item.status = 5;
                postNotificationUpdate(0, item);
                persistTasks();
                // Readiness is checked again. If it fails here, the watchdog armed above still
                // fires after 60 seconds.
                if (!UploadManager.INSTANCE.isReady()) {
                    return;
                }

                UploadManager.INSTANCE.upload(TCameraApplication.getContext(), "YOUR_APP_ID", "YOUR_APP_SECRET",
                        DeviceInfo.startTime + "", item.tokenTimestamp, item.token, item.videoPath, false, new com.meltavex.upload.UploadListener() {
                            // Starts at 0 for each upload, so the first progress callback always
                            // posts a notification.
                            private long lastProgressTime;
                            @Override
                            public void onProgress(int percent) {
                                VideoQueue.isUploading = true;
                                // Posts at most one notification per second. For example, after a
                                // post at time T, a callback at T+500 ms is skipped and one at
                                // T+1001 ms posts.
                                if (System.currentTimeMillis() - lastProgressTime > 1000L) {
                                    postNotificationUpdate(percent, item);
                                    lastProgressTime = System.currentTimeMillis();
                                    Log.d("shortvideo_test", "upload progress=" + percent);
                                }
                                // Saves the status only when it changes, instead of writing to the
                                // queue on every callback.
                                if (item.status != 5) {
                                    item.status = 5;
                                    VideoQueue.getInstance().saveStatus(item);
                                }

                                // Each callback re-arms the watchdog. sendDelayedMessage drops the
                                // earlier one, so the timeout fires 60 s after the last progress
                                // and shows its percent.
                                sendDelayedMessage(buildMessage(item, percent), 60000);

                            }

                            @Override
                            public void onError(int code, String msg) {
                                AppUtils.log("VideoUploadUtil", "上传视频 fail " + msg);
                                // The SDK's code becomes errorCode. The watchdog is cancelled
                                // below so a later timeout cannot overwrite it with 10.
                                item.status = 8;
                                item.errorCode = code;
                                VideoQueue.isUploading = false;
                                VideoQueue.getInstance().saveStatus(item);
                                VideoQueue.getInstance().saveExtra(item);
                                persistTasks();
                                postNotificationUpdate(0, item);
                                cancelTimeout();

                            }

                            @Override
                            public void onComplete(String videoId) {
                                if (!TextUtils.isEmpty(videoId)) {
                                    item.videoId = videoId;
                                    item.status = 9;
                                    VideoQueue.getInstance().saveInfo(item);
                                    VideoQueue.getInstance().saveStatus(item);
                                    //更新本地视频本地路径
                                    VideoQueue.getInstance().savePath(item);
                                    reportStatistics(item);
                                    // The cover callbacks in reportStatistics commit; a record without
                                    // a cover gets no callback, so it commits here.
                                    if (TextUtils.isEmpty(item.coverPath)) {
                                        saveVideo(item.videoId, item);
                                    }
                                    cancelTimeout();
                                }
                                // Only the non-empty videoId branch sets 9, so an empty id ends
                                // here with status 8.
                                if (item.status != 9) {
                                    VideoQueue.isUploading = false;
                                    item.status = 8;
                                    persistTasks();
                                    VideoQueue.getInstance().saveStatus(item);
                                }
                                AppUtils.log("VideoUploadUtil", "上传视频 success Video Id: " + videoId);
                            }

                        });
            }

        });
    }

    /**
     * Starts one "video_handler_thread" on the first call and reuses its looper afterwards.
     */
    private void ensureWorkerHandler() {
        if (workerHandler == null) {
            HandlerThread handlerThread = new HandlerThread("video_handler_thread");
            handlerThread.start();
            workerHandler = new Handler(handlerThread.getLooper());
        }
    }

    /**
     * Removes any pending 512 first, so at most one watchdog is pending across all tasks. A delay
     * of 0 runs it on the next main-loop turn.
     */
    private void sendDelayedMessage(Message msg, int delay) {
        mainHandler.removeMessages(512);
        mainHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Every status change in this class calls this after saving to VideoQueue, so queue data is
     * refreshed from the saved records.
     */
    final void persistTasks() {
        QueueDataHelper.getInstance().refreshData();
    }


    /**
     * 显示视频上传任务进度
     *
     * @param progress 上传进度
     * @param item     视频对象
     */
    public void postNotificationUpdate(final int progress,
                                       final VideoUploadRecord item) {
        // Drops every update that has not run yet, so in a burst only the newest one renders. For
        // example, if 40 and then 41 are posted before the worker runs, only 41 is shown, even if
        // the dropped update belonged to another task.
        ensureWorkerHandler();
        workerHandler.removeCallbacksAndMessages(null);
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                updateNotification(progress, item);
            }
        });
    }

    /**
     * Does nothing for a null record or when UploadManager is not ready, and in that case
     * isUploading is left unchanged. Otherwise it calls init on the video path, cancels the task's
     * notifications by id and clears the cover cache.
     */
    public void dropTask(VideoUploadRecord item) {
        AppUtils.log("VideoUploadUtil", ">>>dropTask()");
        if (item != null) {
            if (!UploadManager.INSTANCE.isReady()) {
                return;
            }
            UploadManager.INSTANCE.init(item.videoPath);
            VideoQueue.getInstance().cancelNotifications((int) item.id);
            VideoQueue.isUploading = false;
            // 清除缓存
            VideoQueue.getInstance().clearCache(item.coverPath);
        }
    }

    /**
     * Status 1 starts a token request only for uploadType 1 with poll set, and clears the flag
     * when poll is false. Other upload types only set the flag. Statuses 4 and 6 request a token,
     * 7 and 8 reuse the stored token, 9 and 10 commit, 3 drops the task, and any other status does
     * nothing.
     */
    public void resumeTask(VideoUploadRecord item, boolean poll) {
        if (item == null) {
            return;
        }
        AppUtils.log("VideoUploadUtil",
                ">> begin upload item.status = " + item.status);
        // continue from the step recorded in the task's status
        switch (item.status) {
            case 1:
                if (item.uploadType == 1) {
                    if (poll) {
                        VideoQueue.isUploading = true;
                        requestUploadToken(item);
                    } else {

                        VideoQueue.isUploading = false;

                    }

                } else {
                    VideoQueue.isUploading = true;

                }

                break;
            case 4:
            case 6:

                VideoQueue.isUploading = true;
                requestUploadToken(item);

                break;
            case 7:
            case 8:


                VideoQueue.isUploading = true;
                uploadWithToken(item);

                break;
            case 9:
            case 10:


                VideoQueue.isUploading = true;
                saveVideo(item.videoId, item);

                break;
            case 3:
                dropTask(item);

                break;
            default:
                break;
        }
    }

    /**
     * Creates the listener only once, on the first call.
     */
    public void initStateListener() {
        if (stateListener == null) {
            stateListener = new UploadMarker() {
            };
        }
    }

    /**
     * Caps progress at 100 but leaves values below 0 as they are. Any status not listed leaves the
     * title null. Statuses 3, 6, 8 and 10 cancel the notification after 180 s, and status 11
     * cancels it after 5 s.
     */
    public void updateNotification(int progress,
                                   VideoUploadRecord item) {
        if (progress > 100) {
            progress = 100;
        }
        Log.d("shortvideo_test", "useNotification status=" + item.status + " progress=" + progress);
        String title = null;
        switch (item.status) {
            case 1:
            case 2:

                title = "视频合成中" + " " + " " + progress + "%";

                break;
            case 3:

                title = "视频合成失败";
                break;
            case 4:

                title = "视频合成完成";

                break;
            case 5:
            case 7:
            case 9:

                title = "视频上传中" + " " + " " + progress + "%";

                break;
            case 6:
            case 8:
            case 10:
            case 13:

                title = "上传失败!";
                break;
            case 11:

                title = "上传完毕";
                break;
            case 12:

                title = "审核通过";

                break;
            default:
                break;
        }

        Intent notificationIntent = new Intent(TCameraApplication.getContext(), QueueBroadcastReceiver.class);

        // The receiver is told to show the video list only for statuses 11 and 12.
        notificationIntent.putExtra("isShowVideoList", (item.status == 11 || item.status == 12));
        notificationIntent.setAction("com.meltavex.android.QUEUE_NOTIFICATION");
        notificationIntent.setFlags(0);
        // The notification id is the request code, so each task keeps its own PendingIntent and
        // FLAG_UPDATE_CURRENT only replaces that task's extras.
        PendingIntent intent = PendingIntent.getBroadcast(TCameraApplication.getContext(), (int) item.id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setTextViewText(R.id.upload_video_title, title);
        remoteViews.setProgressBar(R.id.upload_video_progress, 100, progress, false);
        remoteViews.setImageViewResource(R.id.upload_video_img, R.drawable.upload_icon);

        // Auto-cancel and the content intent are set again on every call, because the same
        // Notification object serves all tasks.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.contentIntent = intent;

        notification.tickerText = title;
        // Posts under the task id, so each task has its own notification even though all of them
        // share one content view.
        notificationManager.notify((int) item.id, notification);
        if (item.status == 6 || item.status == 8 || item.status == 10 || item.status == 3) {
            cancelNotificationDelayed((int) item.id, 180000L);
        }
        if (item.status == 11) {
            //上传成功后5秒后取消
            cancelNotificationDelayed((int) item.id, 5000L);
        }

        AppUtils.log("VideoUploadUtil", "Notification  time = " + item.id + "  title : " + title + "  状态： " + item.status);
    }


    /**
     * Uploads the cover using the current time as the timestamp and type 2. Both the error and
     * complete callbacks go on to the commit, so a failed cover commits without a coverUrl.
     * Progress callbacks are ignored.
     */
    public void reportStatistics(final VideoUploadRecord item) {
        UploadManager.INSTANCE.uploadCover(TCameraApplication.getContext(), "YOUR_APP_ID", "YOUR_APP_SECRET",
                DeviceInfo.startTime + "", System.currentTimeMillis() + "", item.token, item.coverPath, 2, new com.meltavex.upload.UploadListener() {
                    @Override
                    public void onProgress(int percent) {

                    }

                    @Override
                    public void onError(int code, String msg) {
                        saveVideo(item.videoId, item);
                    }

                    @Override
                    public void onComplete(String coverUrl) {
                        Log.d("shortvideo_test", "uploadCover = " + coverUrl);
                        item.coverUrl = coverUrl;
                        saveVideo(item.videoId, item);
                    }
                });
    }

    /**
     * Removes whichever watchdog is pending. Since all tasks share the 512 code, this cancels the
     * watchdog of any task, not only the caller's.
     */
    public void cancelTimeout() {
        mainHandler.removeMessages(512);
    }
}

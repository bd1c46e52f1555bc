/*
 * Keeps the queue of video upload records and mirrors it into the QUEUE_VIDEO DAO. tasksById maps
 * each upload id to its record, while items lists waiting or uploading records with the newest at
 * index 0. enqueueUpload builds a record and, through setTitle and addTask2, puts it at the head
 * of items. It then refreshes QueueDataHelper, starts the next upload if isUploading is false, and
 * saves the record. uploadNext hands the first unstarted eligible record to VideoUploadManager.
 * Each save method writes one field of a record, printing and swallowing any NotFoundDaoException.
 */
package com.meltavex.tcamera.android.upload;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.dao.DaoFactory;
import com.meltavex.tcamera.android.dao.DaoType;
import com.meltavex.tcamera.android.dao.NotFoundDaoException;
import com.meltavex.tcamera.android.dao.VideoRecordWriter;
import com.meltavex.tcamera.android.dao.VideoUploadDao;
import com.meltavex.tcamera.android.queue.QueueDataHelper;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.StorageUtils;
import com.meltavex.tcamera.utils.json.JsonObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class VideoQueue {

    /**
     * Static, so one flag covers all instances; in this class it is only ever set to false.
     */
    public static boolean isUploading = false;

    /**
     * A raw Vector of VideoUploadRecord with the newest at index 0; the loops over it lock it
     * first.
     */
    private Vector items = new Vector();
    /**
     * Keys are Long, boxed from the long upload ids, so lookups must pass a long or Long; an
     * Integer key would never match.
     */
    public HashMap tasksById = new HashMap();

    public static VideoQueue getInstance() {
        return VideoQueueHolder.instance;
    }

    private void deleteVideo(long uploadId) {
        // 删除数据库里的uploadId
        try {
            VideoUploadDao videoDao = (VideoUploadDao) DaoFactory.getInstance().getDao(DaoType.QUEUE_VIDEO);
            // Rows are deleted by the upload id through deleteByTime.
            videoDao.deleteByTime(uploadId, TCameraApplication.getContext());
        } catch (NotFoundDaoException e) {
            e.printStackTrace();
        }
    }

    private void resumeUploads() {
        // In this class, each change to items is followed by this refresh of QueueDataHelper.
        QueueDataHelper.getInstance().refreshData();
    }

    /**
     * 保存上传任务信息
     */
    private void saveTask(VideoUploadRecord videoItem) {
        // 把上传任务信息保存到数据库
        try {
            VideoUploadDao videoDao = (VideoUploadDao) DaoFactory.getInstance().getDao(DaoType.QUEUE_VIDEO);
            videoDao.insert(videoItem, TCameraApplication.getContext());
        } catch (NotFoundDaoException e) {
            e.printStackTrace();
        }
    }

    /**
     * @brief : 从队列中彻底地删除 该 item
     */
    public void removeTask(long uploadId) {
        if (items != null) {
            // 先删除列表里面的
            synchronized (items) {
                for (int i = 0; i < items.size(); ++i) {
                    VideoUploadRecord deleteItem = (VideoUploadRecord) items.get(i);

                    if (deleteItem != null && deleteItem.id == uploadId) {
                        // Every record with a matching id is removed, each removal followed by a
                        // refresh; emptying the list clears isUploading.
                        items.remove(i);

                        if ((items.size() == 0)) {
                            isUploading = false;
                        }
                        resumeUploads();
                    }
                }
            }
        }
        // 再删除数据库里面的
        deleteVideo(uploadId);
    }

    /**
     * Setting a title adds the record through addTask2 only if it is not already queued.
     */
    public void setTitle(long uploadId, String title) {
        // The long argument is boxed to Long, matching the keys put by enqueueUpload.
        VideoUploadRecord updateItem = (VideoUploadRecord) tasksById.get(uploadId);

        if (updateItem != null) {
            updateItem.title = title;
            // contains relies on the record's equals, so a record already in items is not queued
            // twice.
            if (items == null || !items.contains(updateItem)) {
                addTask2(updateItem, updateItem.showNotification);
            }
        }
    }

    /**
     * 将视频加入队列等待上传
     * <p/>
     * 最新的视频在最上面
     */

    public void enqueueUpload(long uploadId, String original, String[] videoPaths, String thumbnail,
                              String venue, String address, int count, String title, JsonObject location,
                              String optionFinished, boolean needShowNotification, String notificationId,
                              String notificationTitle) {
        AppUtils.log((Object) "VideoQueueHelper", ">>upload uploadNow = " + needShowNotification);

        // The record id is uploadId, matching the key of tasksById.
        long timeStamp = System.currentTimeMillis();
        VideoUploadRecord videoItem = new VideoUploadRecord();
        videoItem.id = uploadId;
        videoItem.title = title;
        // the result screen hands the recorded file in the title slot: that file is uploaded
        videoItem.videoPath = title;
        videoItem.uploadType = 1;
        videoItem.thumbnail = thumbnail;
        videoItem.venue = venue;
        videoItem.address = address;
        videoItem.count = count;
        videoItem.location = location;
        videoItem.status = 1;
        videoItem.sequence = 1;
        videoItem.original = original;
        videoItem.notificationId = notificationId;
        videoItem.notificationTitle = notificationTitle;
        videoItem.showNotification = needShowNotification;
        if (videoPaths != null) {
            // Five slots are always allocated; the given paths fill them from index 0 and the rest
            // stay null.
            videoItem.paths = new String[5];
            for (int i = 0; i < videoPaths.length; i++) {
                videoItem.paths[i] = videoPaths[i];
            }
        } else {
            videoItem.paths = new String[5];
        }

        // The record must be in tasksById before setTitle below, because setTitle looks it up
        // there to queue it.
        tasksById.put(uploadId, videoItem);
        VideoUploadManager.getInstance().initStateListener();

        // Example: a new uploadId is found in tasksById, is not yet in items, and so goes through
        // addTask2 with the notification flag just stored.
        setTitle(uploadId, title);
    }

    /**
     * 保存上传状态
     */

    public void saveStatus(VideoUploadRecord videoItem) {
        try {
            VideoUploadDao videoDao = (VideoUploadDao) DaoFactory.getInstance().getDao(DaoType.QUEUE_VIDEO);
            // Only the status column is written; other fields need their own save method or
            // saveAll.
            videoDao.updateStatus(videoItem.id, videoItem.status, TCameraApplication.getContext());
        } catch (NotFoundDaoException e) {
            e.printStackTrace();
        }
    }

    /**
     * @brief : 加入上传任务
     */

    public void addTask2(VideoUploadRecord videoItem, boolean needShowNotification) { 
        // Skips null records and records with status 4 and an empty title. Example: status 4 with
        // title "" is dropped, while status 4 with title "a" is queued.
        if (videoItem != null && !(videoItem.status == 4 && (TextUtils.isEmpty(videoItem.title)))) {
            if (items == null)
                items = new Vector();

            synchronized (items) {
                // Index 0 keeps the newest record first, and uploadNext scans from there.
                items.add(0, videoItem);
            }
            resumeUploads();
            AppUtils.log((Object) "VideoQueueHelper", ">> addTask() uploading : " + isUploading);
            // A new upload starts only when none is marked running; otherwise the record waits for
            // a later uploadNext.
            if (!isUploading) {
                uploadNext(needShowNotification);
            }

            // The record is saved last, after any upload started above.
            saveTask(videoItem);// 每次新加入task,保存该task
        }
    }

    // 取消原先所有的notificationId
    public void cancelNotifications(Integer notificationId) {
        NotificationManager notificationManager = (NotificationManager)
                TCameraApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // A given id cancels only that notification and leaves both collections alone.
        if (notificationId != null) {
            notificationManager.cancel(notificationId.intValue());
        } else {
            // 取消items的通知
            if (items != null && items.size() > 0) {
                synchronized (items) {
                    for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
                        VideoUploadRecord videoItem = (VideoUploadRecord) iterator.next();
                        // The long id is cast to int for use as the notification id, which keeps
                        // its low 32 bits.
                        notificationManager.cancel((int) videoItem.id);
                    }
                }
            }
            // 删除tasksById
            synchronized (tasksById) {
                Set keySet = tasksById.keySet();
                for (Iterator iterator = keySet.iterator(); iterator.hasNext(); ) {
                    Long id = (Long) iterator.next();
                    VideoUploadRecord videoItem = (VideoUploadRecord) tasksById.get(id);
                    if (videoItem != null) {
                        notificationManager.cancel((int) videoItem.id);
                    }
                }
                // Once the map is cleared, a later setTitle for any of these ids finds nothing and
                // queues nothing.
                tasksById.clear();
            }
        }
    }

    /**
     * 清空指定路径的cache
     */
    public void clearCache(String delPath) {
        StorageUtils.getInstance(TCameraApplication.getContext()).deleteRecursively(delPath);
    }

    public void uploadNext(boolean needShowNotification) {
        AppUtils.log((Object) "VideoQueueHelper", ">>uploadFirstVideo");

        if (items != null) {
            AppUtils.log((Object) "VideoQueueHelper", "videoItems size = " + items.size());
            synchronized (items) {
                // 执行每个items条目
                boolean isUploadItem = false;
                for (int i = 0; i < items.size(); ++i) {
                    VideoUploadRecord item = (VideoUploadRecord) items.get(i);

                    // Picks the first record, newest first, that has not been started and whose
                    // status is not 5, 11 or 12.
                    if (!item.started && item.status != 5
                            && item.status != 11
                            && item.status != 12) {
                        isUploadItem = true;
                        // Marked started before the hand-off, so later calls skip this record.
                        item.started = true;
                        VideoUploadManager.getInstance().resumeTask(item, needShowNotification);
                        break;
                    }
                }

                if (!isUploadItem) {
                    // With nothing eligible the queue counts as idle, so the next addTask2 starts
                    // an upload.
                    isUploading = false;
                }
            }
        }
    }

    public int size() {
        synchronized (items) {
            return items == null ? 0 : items.size();
        }
    }

    public void saveInfo(VideoUploadRecord videoItem) {
        try {
            VideoUploadDao videoDao = (VideoUploadDao) DaoFactory.getInstance().getDao(DaoType.QUEUE_VIDEO);
            videoDao.updateVideoId(videoItem.id, videoItem.videoId, TCameraApplication.getContext());
        } catch (NotFoundDaoException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消所有上传任务并清空队列
     */

    public void removeAll2(boolean isLMP) {
        AppUtils.log((Object) "VideoQueueHelper", "removeAll()");

        if (items != null) {
            synchronized (items) {
                for (int i = 0; i < items.size(); ++i) {
                    VideoUploadRecord item = (VideoUploadRecord) items.get(i);
                    // Each queued record is dropped through VideoUploadManager before the list is
                    // cleared; tasksById keeps its records.
                    VideoUploadManager.getInstance().dropTask(item);
                }
                items.clear();
                isUploading = false;

                resumeUploads();
            }
        }
        // Runs whether or not items was null.
        VideoUploadManager.getInstance().cancelTimeout();

        // Stored queue rows are deleted only when isLMP is true; otherwise they stay in the DAO.
        if (isLMP) {
            try {
                VideoUploadDao videoDao = (VideoUploadDao) DaoFactory.getInstance()
                        .getDao(DaoType.QUEUE_VIDEO);
                videoDao.deleteAll(TCameraApplication.getContext());
            } catch (NotFoundDaoException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 保存截图
     */
    public void saveThumb(VideoUploadRecord videoItem) {
        try {
            VideoUploadDao videoDao = (VideoUploadDao) DaoFactory.getInstance().getDao(DaoType.QUEUE_VIDEO);
            // Stores the record's token through updateToken.
            videoDao.updateToken(videoItem.id, videoItem.token, TCameraApplication.getContext());
        } catch (NotFoundDaoException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存选择的视频的时间
     */
    public void saveDuration(VideoUploadRecord videoItem) {
        try {
            VideoUploadDao videoDao = (VideoUploadDao) DaoFactory.getInstance().getDao(DaoType.QUEUE_VIDEO);
            // Writes the duration value through updateTimeStamp.
            videoDao.updateTimeStamp(videoItem.id, videoItem.duration, TCameraApplication.getContext());
        } catch (NotFoundDaoException e) {
            e.printStackTrace();
        }
    }


    /**
     * 保存所有信息
     */

    public void saveAll(VideoUploadRecord videoItem) {
        // Four separate DAO updates, each with its own catch, so a missing DAO is reported per
        // field and does not stop the rest.
        saveInfo(videoItem);
        saveStatus(videoItem);
        saveThumb(videoItem);
        saveDuration(videoItem);
    }

    /**
     * 保存上传出错的 错误码
     */
    public void saveExtra(VideoUploadRecord videoItem) {
        try {
            VideoUploadDao videoDao = (VideoUploadDao) DaoFactory.getInstance().getDao(DaoType.QUEUE_VIDEO);
            videoDao.updateErrorCode(videoItem.id, videoItem.errorCode, TCameraApplication.getContext());
        } catch (NotFoundDaoException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存filePath
     */
    public void savePath(VideoUploadRecord videoItem) {
        try {
            VideoRecordWriter videoDao = (VideoRecordWriter) DaoFactory.getInstance().getDao(DaoType.VIDEO_PATH);
            // Uses the VIDEO_PATH DAO, not QUEUE_VIDEO, and stores the id, videoId and title.
            videoDao.saveVideo(videoItem.id, videoItem.videoId, videoItem.title, TCameraApplication.getContext());
        } catch (NotFoundDaoException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Holds operation logs between commit and upload. addLog puts an entry on a lock-free in-memory
 * queue and starts the background PostThread if none is running. That thread's tasks later call
 * moveToDb to copy the queue into SQLite, and postLogs to send stored rows in batches of 100 and
 * then delete them. pendingCount counts rows written since the last post and drives both the
 * early-post rule and the idle exit. Only the main process uploads; other processes only store
 * rows.
 */
package com.meltavex.tcamera.android.oplog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.android.utils.ProcessUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class OpLogManager {

    private final ConcurrentLinkedQueue<LogEntry> pendingQueue = new ConcurrentLinkedQueue<LogEntry>();
    private final OpLogDbHelper dbHelper;

    private SQLiteQueryBuilder queryBuilder;
    /**
     * Filled once from the first non-empty query and then reused, so it assumes the column layout
     * stays the same while the process runs.
     */
    private Map columnIndexes; // 列索引
    /**
     * Counts rows moved to the database since the last post; IdleCheckTask and PostLogsTask read
     * it.
     */
    int pendingCount = 0;

    private final boolean isMainProcess;

    /**
     * Volatile so the unsynchronized first check in startWorker sees a value that was set or
     * cleared under the manager's lock.
     */
    volatile PostThread worker;

    private final LogUploader uploader = new LogUploader();

    private LogEntry readEntry(Cursor cursor) {
        // The constructor stamps the current time, which the stored time_stamp then overwrites.
        LogEntry item = new LogEntry(cursor.getString((Integer)columnIndexes.get("opkey")));
        item.id = cursor.getLong((Integer) columnIndexes.get("id"));
        item.timeStamp = cursor.getLong((Integer) columnIndexes.get("time_stamp"));
        item.uid = cursor.getLong((Integer) columnIndexes.get("uid"));
        item.lParam = cursor.getString((Integer) columnIndexes.get("lparam"));
        item.rParam = cursor.getString((Integer) columnIndexes.get("rparam"));
        item.extra = cursor.getString((Integer) columnIndexes.get("extra"));
        return item;
    }

    OpLogManager() {
        Context ctx = TCameraApplication.getContext();
        dbHelper = new OpLogDbHelper(ctx);

        String processName = ProcessUtils.getCurrentProcessName(ctx);
        if (processName == null) {
            processName = "";
        }
        // A null process name becomes empty, so it never matches the package name and the process
        // counts as non-main.
        isMainProcess = processName.equals(ctx.getPackageName());
    }

    static OpLogManager getInstance() {
        return OpLogManagerHolder.instance;
    }

    private Collection<LogEntry> queryEntries(long uid, int limit) {
        ArrayList<LogEntry> list = null;
        if (queryBuilder == null) {
            queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("oplog_item");
        }
        // Rows with uid 0 always match, and a non-zero uid is added to the list. Example: uid 42
        // gives "uid in (0,42)" and uid 0 gives "uid in (0)".
        String uidList = 0L != uid ? ("," + uid) : "";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = queryBuilder
                .query(db, null, "uid in (0" + uidList + ")", null, null, null, null, Integer.toString(limit));
        if (cursor != null && cursor.getCount() > 0) {
            // get column indexes
            if (columnIndexes == null) {
                columnIndexes = new HashMap(8);
                columnIndexes.put("id", cursor.getColumnIndexOrThrow("id"));
                columnIndexes.put("time_stamp", cursor.getColumnIndexOrThrow("time_stamp"));
                columnIndexes.put("uid", cursor.getColumnIndexOrThrow("uid"));
                columnIndexes.put("opkey", cursor.getColumnIndexOrThrow("opkey"));
                columnIndexes.put("lparam", cursor.getColumnIndexOrThrow("lparam"));
                columnIndexes.put("rparam", cursor.getColumnIndexOrThrow("rparam"));
                columnIndexes.put("extra", cursor.getColumnIndexOrThrow("extra"));
            }

            list = new ArrayList<LogEntry>(cursor.getCount());
            while (cursor.moveToNext()) {
                LogEntry item = readEntry(cursor);
                list.add(item);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Returns null, not an empty list, when no row matched; callers test for null.
        return list;
    }

    /**
     * The id is left out, so the database gives each entry a new key and nothing conflicts.
     */
    private void insertEntries(Collection<LogEntry> entries) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (LogEntry item : entries) {
            db.insertWithOnConflict("oplog_item", null, toContentValues(item),
                    SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    private ContentValues toContentValues(LogEntry item) {
        ContentValues cv = new ContentValues();
        cv.put("time_stamp", item.timeStamp);
        cv.put("uid", item.uid);
        cv.put("opkey", item.opKey);
        cv.put("lparam", item.lParam);
        cv.put("rparam", item.rParam);
        cv.put("extra", item.extra);
        return cv;
    }

    public void addLog(LogEntry item) {
        Log.v("op-Log", "addLog: " + item.serialize());
        pendingQueue.add(item);
        startWorker();
    }

    private void startWorker() {
        if (worker == null) {
            // The double check under the lock stops two callers from each starting a thread.
            // PostThread.shutdown clears worker under the same lock, so a log added after shutdown
            // starts a new thread.
            synchronized (this) {
                if (worker == null) {
                    worker = new PostThread(this);
                    worker.start();
                }
            }
        }
    }

    /**
     * Deletes by id, the primary key. An empty collection would produce "in ()", so
     * callers pass only non-empty results.
     */
    private void deleteEntries(Collection<LogEntry> entries) {
        String ids = "";
        for (LogEntry entry : entries) {
            if (ids.length() > 0) {
                ids += ",";
            }
            ids += Long.toString(entry.id);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from oplog_item where id in (" + ids + ")");
    }

    final void moveToDb() {
        ArrayList<LogEntry> entries = null;
        while (true) {
            LogEntry item = pendingQueue.poll();
            if (item == null) {
                break;
            }
            if (entries == null) {
                // The size is a guess from what is still queued plus 10; entries added meanwhile
                // are drained by the same loop.
                entries = new ArrayList<LogEntry>(pendingQueue.size() + 10);
            }
            entries.add(item);
        }

        if (entries != null) {
            insertEntries(entries);
            // Raised only after insertEntries returns without throwing.
            pendingCount += entries.size();
        }
    }

    final synchronized void postLogs() {
        if (isMainProcess) {
            while (true) {
                // DeviceInfo.startTime is passed as the uid filter. Example: 250 stored rows are
                // sent as batches of 100, 100 and 50, and the short last batch ends the loop.
                Collection<LogEntry> entries = queryEntries(DeviceInfo.startTime, 100);
                if (entries != null) {
                    Log.v("op-Log", "postLogs: " + entries.size());
                    uploader.upload(entries);
                    // Because the delete comes after the upload, an exception from upload skips
                    // the delete and those rows stay for the next post.
                    deleteEntries(entries);
                    pendingCount = 0;
                }
                if (entries == null || entries.size() < 100) {
                    break;
                }
            }
        } else {
            // Rows stay in the database here. Resetting the count stops PostLogsTask's over-50
            // rule from firing every tick and lets IdleCheckTask see an idle state.
            pendingCount = 0;
        }
    }
}

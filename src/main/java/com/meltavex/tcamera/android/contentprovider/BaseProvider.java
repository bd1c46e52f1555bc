/*
 * Content provider for authority "com.meltavex.tcamera.base" whose database file is named after
 * DeviceInfo.startTime, so each distinct value gets its own file. A static block gives each table
 * two URI codes, both mapped to the same BaseTable singleton: the bare table name for the
 * collection and name/# for one row. Each data call matches the URI, looks up the table, obtains a
 * helper from getHelper and hands the work to the table. An unmatched URI or a missing helper
 * yields -1 or null instead of throwing.
 */
package com.meltavex.tcamera.android.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.meltavex.tcamera.android.db.BaseTable;
import com.meltavex.tcamera.android.db.CareAchievementTable;
import com.meltavex.tcamera.android.db.QueueVideoItemTable;
import com.meltavex.tcamera.android.db.VideoPathItemTable;
import com.meltavex.tcamera.android.queue.ImageQueueTable;
import com.meltavex.tcamera.android.queue.QueueGroupTable;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class BaseProvider extends ContentProvider {
    /**
     * Passed to BaseDbHelper as the schema version. Raising it runs onUpgrade for groups whose
     * version is at most the new value.
     */
    static int databaseVersion = 3;
    /**
     * Two groups share version 3, and both are collected whenever an upgrade passes through 3.
     */
    static TableGroup[] upgradeGroups = new TableGroup[] {
            new TableGroup(2).addTable(CareAchievementTable.getInstance()),
            new TableGroup(3).addTable(VideoPathItemTable.getInstance()),
            new TableGroup(3).addTable(QueueVideoItemTable.getInstance())
    };
    
    // 第一个参数是URI匹配码，第二个参数是表的定义
    static Map tableMap = new HashMap();
    /**
     * UriMatcher.NO_MATCH is -1 and tableMap has no -1 key, so an unknown URI looks up a null
     * table.
     */
    public static final UriMatcher uriMatcher;
    static {
        // 构造方法默认做匹配失败时的返回值
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        //成就记录表
        tableMap.put(2, CareAchievementTable.getInstance());
        // Code 2 matches the collection path and code 3 the path plus a numeric id segment.
        uriMatcher.addURI("com.meltavex.tcamera.base", CareAchievementTable.getInstance().tableName, 2);
        tableMap.put(3, CareAchievementTable.getInstance());
        uriMatcher.addURI("com.meltavex.tcamera.base", CareAchievementTable.getInstance().tableName + "/#", 3);
        //发件箱组信息表
        tableMap.put(100, QueueGroupTable.getInstance());
        tableMap.put(101, QueueGroupTable.getInstance());
        uriMatcher.addURI("com.meltavex.tcamera.base", QueueGroupTable.getInstance().tableName, 100);
        uriMatcher.addURI("com.meltavex.tcamera.base", QueueGroupTable.getInstance().tableName + "/#", 101);
        //发件箱图片数据表
        tableMap.put(102, ImageQueueTable.getInstance());
        tableMap.put(103, ImageQueueTable.getInstance());
        uriMatcher.addURI("com.meltavex.tcamera.base", ImageQueueTable.getInstance().tableName, 102);
        uriMatcher.addURI("com.meltavex.tcamera.base", ImageQueueTable.getInstance().tableName + "/#", 103);
        tableMap.put(104, QueueVideoItemTable.getInstance());
        tableMap.put(105, QueueVideoItemTable.getInstance());
        uriMatcher.addURI("com.meltavex.tcamera.base", QueueVideoItemTable.getInstance().tableName, 104);
        uriMatcher.addURI("com.meltavex.tcamera.base", QueueVideoItemTable.getInstance().tableName + "/#", 105);
        //视频文件路径表
        tableMap.put(106, VideoPathItemTable.getInstance());
        tableMap.put(107, VideoPathItemTable.getInstance());
        uriMatcher.addURI("com.meltavex.tcamera.base", VideoPathItemTable.getInstance().tableName, 106);
        uriMatcher.addURI("com.meltavex.tcamera.base", VideoPathItemTable.getInstance().tableName + "/#", 107);
    }
    /**
     * Created lazily by getHelper and replaced when the database name would change.
     */
    BaseDbHelper dbHelper;
    /**
     * startTime value used to build the current helper's file name. It stays 0 until
     * getDatabaseName first runs.
     */
    long cachedUserId = 0;
    // 数据库名随ID变化，ID改变时关闭旧的helper并重新创建
    private synchronized BaseDbHelper getHelper() {
        // If startTime changed since the helper was built, the old file is closed so the next
        // helper opens the file for the new value.
        if (cachedUserId != DeviceInfo.startTime && dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
        // BaseDbHelper's constructor calls getDatabaseName, which throws while startTime is not
        // positive. The exception is caught and dbHelper stays null.
        try  {
            if (dbHelper == null)
                dbHelper = new BaseDbHelper(this, getContext());
        } catch (Exception e){
            e.printStackTrace();
        }
        // May be null, and every caller checks for that before using it.
        return dbHelper;
    }

    /**
     * For example, startTime 12345 gives "tcamera_12345.db".
     */
    final String getDatabaseName() {
        if (DeviceInfo.startTime <= 0) {
            throw new RuntimeException("Variables.user_id未初始化");
        }
        // Set here so the next getHelper check sees a match and keeps the helper.
        cachedUserId = DeviceInfo.startTime;
        return "tcamera_" + DeviceInfo.startTime + ".db";
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        BaseTable table = (BaseTable) tableMap.get(uriMatcher.match(uri));
        BaseDbHelper helper = getHelper();
        // -1 covers both an unmatched URI and a helper that could not be built.
        if (helper == null || table == null) return -1;
        return table.bulkInsert(uri, values, helper,getContext());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        BaseTable table = (BaseTable) tableMap.get(uriMatcher.match(uri));
        BaseDbHelper helper = getHelper();
        if (helper == null || table == null) return -1;
        return table.delete(uri, selection, selectionArgs, helper,getContext());
    }

    @Override
    public String getType(Uri uri) {
        // Type lookup needs only the table, so no database is touched.
        BaseTable table = (BaseTable) tableMap.get(uriMatcher.match(uri));
        if (table == null) return null;
        return table.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        BaseTable table = (BaseTable) tableMap.get(uriMatcher.match(uri));
        BaseDbHelper helper = getHelper();
        if (helper == null || table == null) return null;
        return table.insert(uri, values, helper,getContext());
    }

    /**
     * No helper is built here; it is created on the first data call, because getDatabaseName
     * throws until startTime is positive.
     */
    @Override
    public boolean onCreate() {
        AppUtils.log(this, "on create BaseProvider");
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
    throws FileNotFoundException {
        try {
            // openFileHelper queries this URI for its "_data" column and opens the file path
            // stored there.
            return openFileHelper(uri, mode);
        } catch (FileNotFoundException fne) {
            AppUtils.log(this, "File not found");
            // The original exception is logged and replaced by one without a message.
            throw new FileNotFoundException();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        BaseTable table = (BaseTable) tableMap.get(uriMatcher.match(uri));
        BaseDbHelper helper = getHelper();
        if (helper == null || table == null) return null;
        return table.query(uri, projection, selection, selectionArgs, sortOrder, helper,getContext());
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        BaseTable table = (BaseTable) tableMap.get(uriMatcher.match(uri));
        if (getHelper() == null || table == null) return -1;
        // getHelper runs again here and returns the helper checked above unless startTime changed
        // in between.
        return table.update(uri, values, selection, selectionArgs, getHelper(),getContext());
    }
}

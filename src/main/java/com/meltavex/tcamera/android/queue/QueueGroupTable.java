/*
 * Defines the SQLite table that stores one row per send-queue group. It holds the column-name
 * constants shared with QueueGroupDao, a lazily created instance named queue_group_item, and the
 * CREATE TABLE statement built from those constants. The group id column is unique with ON
 * CONFLICT REPLACE, so a second row with the same group id replaces the first. Upgrades are passed
 * to BaseTable.
 */
package com.meltavex.tcamera.android.queue;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.meltavex.tcamera.android.db.BaseTable;

/**
 * 提供关于发件箱的数据库支持，组信息都存入到表中
 */

public class QueueGroupTable extends BaseTable {
    /**
     * Set by getInstance on its first call and null until then.
     */
    public static QueueGroupTable instance;
    //组信息
    public static final String KEY_GROUP_ID = "groupId";// long
    /**
     * These string values are the column names on disk; changing one here without migrating
     * existing tables makes queryAll's getColumnIndexOrThrow fail on old rows.
     */
    public static final String KEY_PUBLISH_TIME = "publishTime";// long

    public static final String KEY_LOCATION = "location";// json
    public static final String KEY_SEND_STATUS = "sendStatus";
    public static final String KEY_TOTAL_COUNT = "totalCount";
    public static final String KEY_FAIL_COUNT = "failCount";// 组内失败的数目
    public static final String KEY_RESEND_ENABLE = "resendEnable";

    public static final String KEY_REQUEST_TYPE = "requestType";// 请求的类型
    public static final String KEY_REQUEST_LIST = "requestList";// 组内请求列表

    public static final String KEY_PHOTO_LIST = "photoList";
    public static final String KEY_ALBUM_ID = "albumId";
    public static final String KEY_ALBUM_TITLE = "ablumTitle";// String

    public static final String KEY_QUALITY = "quality";// int

    public static final String KEY_LAST_IMAGE_PATH = "lastImagePath";
    public static final String KEY_FAKE_FEED = "fakeFeed";
    public static final String KEY_FROM_APP_ID = "from_app_id";
    public static final String KEY_DESCRIPTION = "description";
    
    public static final String KEY_WATERMASKINFO = "watermaskinfo";
    public static final String KEY_IMAGE_URLS = "imageUrls";
    
    public static final String KEY_HTF = "htf";
    public static final String KEY_STATISTIC = "statistic";
    public static final String KEY_IS_NEED_FAKEFEED = "isNeedFakeFeed";
    
    public static final String KEY_LBS_GROUP_ID = "lbsGroupId";
    
    public static final String KEY_TAIL_APP_ID = "tail_app_id";
    
    public static final String KEY_SYNC_TO_RENREN = "syncToRenren";
    
    public static final String KEY_SHARE_NEW_CAMPUS = "share2campus_new";
    public static final String KEY_SHARE_SCHOOL_ID = "schoolId";
    
   //滤镜印章名称
    public static final String KEY_STAMP_ID = "vipStampIds";
    public static final String KEY_VIP_FILTER_TYPES = "vipFilterTypes";
    public static final String KEY_PHOTO_PRIVACY = "photoPrivacy";
    //分享到
    public static final String KEY_SHARE_TASKS = "shareTasks";
    //标签信息
    public static final String KEY_PHOTO_ID = "photoId";
    public static final String KEY_PHOTO_TAGS = "photoTags";
    public static final String KEY_IMG_MAIN_URL = "imgMainUrl";
    
    /**
     * Private, so instances come only from getInstance; it sets the inherited tableName that
     * getCreateSql uses.
     */
    private QueueGroupTable(String tableName) {
        super();
        this.tableName = tableName;
    }

    /**
     * Creates the instance with table name queue_group_item on the first call and returns that
     * same instance afterwards.
     */
    public static QueueGroupTable getInstance() {
        if (instance == null) {
            instance = new QueueGroupTable("queue_group_item");
        }
        return instance;
    }

    /**
     * Adds no upgrade steps of its own beyond BaseTable's.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public String getCreateSql() {
        // _ID INTEGER PRIMARY KEY is the rowid alias, separate from the group id. LONG is not a
        // SQLite type keyword, so those columns get NUMERIC affinity, which still stores 64-bit
        // integers. IF NOT EXISTS keeps an existing table as it is, so a column added here does
        // not appear in an old table unless onUpgrade adds it.
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY" + ","
                + KEY_GROUP_ID + " LONG UNIQUE ON CONFLICT REPLACE" + "," + KEY_PUBLISH_TIME + " LONG" + ","
                + KEY_LOCATION + " TEXT" + "," + KEY_SEND_STATUS + " INTEGER" + "," + KEY_TOTAL_COUNT + " INTEGER"
                + "," + KEY_FAIL_COUNT + " INTEGER" + "," + KEY_RESEND_ENABLE + " INTEGER" + "," + KEY_REQUEST_TYPE
                + " INTEGER" + "," + KEY_REQUEST_LIST + " TEXT" + "," + KEY_PHOTO_LIST + " TEXT" + "," + KEY_ALBUM_ID
                + " TEXT" + "," + KEY_ALBUM_TITLE + " TEXT" + "," + KEY_QUALITY + " INTEGER" + ","
                + KEY_LAST_IMAGE_PATH + " TEXT" + "," + KEY_FROM_APP_ID + " INTEGER" + "," + KEY_DESCRIPTION + " TEXT"
                + "," + KEY_WATERMASKINFO + " TEXT" + "," + KEY_FAKE_FEED + " TEXT" + "," + KEY_IMAGE_URLS + " TEXT"
                + "," + KEY_HTF + " INTEGER" + "," + KEY_STATISTIC + " TEXT" + "," + KEY_IS_NEED_FAKEFEED + " INTEGER"
                + "," + KEY_LBS_GROUP_ID + " LONG" + "," + KEY_TAIL_APP_ID + " INTEGER" + ","+ KEY_SYNC_TO_RENREN+" INTEGER"+","+KEY_SHARE_NEW_CAMPUS+" INTEGER"+ "," +
                        KEY_SHARE_SCHOOL_ID+ " INTEGER"+ "," + KEY_STAMP_ID+ " TEXT"+ "," + KEY_VIP_FILTER_TYPES
                        + " TEXT" + "," + KEY_PHOTO_PRIVACY + " INTEGER" + "," + KEY_SHARE_TASKS+ " TEXT"
                        + "," + KEY_PHOTO_ID+ " LONG"+ "," + KEY_PHOTO_TAGS+ " TEXT"+ "," + KEY_IMG_MAIN_URL+ " TEXT" + ");";
        return sql;
    }

}

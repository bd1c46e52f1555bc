/*
 * Opens the oplogcache.db SQLite file that holds operation log entries awaiting upload, and builds
 * its single oplog_item table.
 */
package com.meltavex.tcamera.android.oplog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class OpLogDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "oplogcache.db";
    public static final int DATABASE_VERSION = 2;

    OpLogDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Drops the table before creating it, so calling this on an existing database discards all
     * stored log rows. Dropping the table also removes its index, which lets create index succeed.
     */
    public void createTables(SQLiteDatabase db) {
        // 存储操作日志
        db.execSQL("drop table if exists oplog_item;");
        // id is the primary key, and deleteEntries relies on it to find rows; time_stamp is in
        // milliseconds and two rows may share it.
        db.execSQL("create table oplog_item (\n"
            + "    id          integer primary key,\n"
            + "    time_stamp  long,\n"
            + "    uid         long,\n"
            + "    opkey       text,\n"
            + "    lparam      text,\n"
            + "    rparam      text,\n"
            + "    extra       text\n"
            + ");");
        // Speeds up queryEntries, which filters rows by uid.
        db.execSQL("create index idx_oplog_item_uid on oplog_item (\n"
            + "      uid\n"
            + ");");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change rebuilds the table from scratch, so pending rows are lost on upgrade.
        createTables(db);
    }
}

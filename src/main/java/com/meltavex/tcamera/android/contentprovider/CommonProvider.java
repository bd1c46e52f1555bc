/*
 * Content provider for authority "com.meltavex.tcamera.common", backed by one fixed database whose
 * helper is built in onCreate and shared by every call. As in BaseProvider, each table gets two
 * URI codes (collection and name/#) mapped to the same BaseTable singleton, and each data call
 * matches the URI and hands the work to that table with the helper. The looked-up table is
 * dereferenced directly, so a URI with no registered code surfaces as a NullPointerException.
 */
package com.meltavex.tcamera.android.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.meltavex.tcamera.android.db.AccountTable;
import com.meltavex.tcamera.android.db.BaseTable;
import com.meltavex.tcamera.android.db.DystickerChildTable;
import com.meltavex.tcamera.android.db.DystickerJsonTable;
import com.meltavex.tcamera.android.db.PictureStampTable;
import com.meltavex.tcamera.android.db.StampJsonTable;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class CommonProvider extends ContentProvider {

    /**
     * Fixed file name, so every account shares this database.
     */
    static String databaseName = "common.db";
    /**
     * Raising this value makes CommonDbHelper run onUpgrade for groups up to the new value.
     */
    static int databaseVersion = 4;
    /**
     * DystickerChild appears in both the version 3 and version 4 groups. A 3-to-4 upgrade
     * therefore still reaches it, while the helper's set keeps a 2-to-4 upgrade from calling it
     * twice.
     */
    static TableGroup[] upgradeGroups = new TableGroup[] {
        new TableGroup(2).addTable(PictureStampTable.getInstance()),//图片贴纸
        new TableGroup(3).addTable(DystickerChildTable.getInstance()),//动态贴图子表
        new TableGroup(3).addTable(DystickerJsonTable.getInstance()),//动态贴图
        new TableGroup(4).addTable(DystickerChildTable.getInstance())//动态贴图子表
    };


    // 第一个参数是URI匹配码，第二个参数是表的定义
    static Map tableMap = new HashMap();
    public static final UriMatcher uriMatcher;
    static {
        // 构造方法默认做匹配失败时的返回值
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Codes 1 and 2 are the account collection and a single account row.
        tableMap.put(1, AccountTable.getInstance());
        tableMap.put(2, AccountTable.getInstance());
        uriMatcher.addURI("com.meltavex.tcamera.common", AccountTable.getInstance().tableName, 1);
        uriMatcher.addURI("com.meltavex.tcamera.common", AccountTable.getInstance().tableName + "/#", 2);

        //小图贴纸
        tableMap.put(3, PictureStampTable.getInstance());
        tableMap.put(4, PictureStampTable.getInstance());
        uriMatcher.addURI("com.meltavex.tcamera.common", PictureStampTable.getInstance().tableName, 3);
        uriMatcher.addURI("com.meltavex.tcamera.common", PictureStampTable.getInstance().tableName + "/#", 4);

        tableMap.put(5, StampJsonTable.getInstance());
        tableMap.put(6, StampJsonTable.getInstance());
        uriMatcher.addURI("com.meltavex.tcamera.common", StampJsonTable.getInstance().tableName, 5);
        uriMatcher.addURI("com.meltavex.tcamera.common", StampJsonTable.getInstance().tableName + "/#", 6);

        //动态贴图子表
        tableMap.put(7, DystickerChildTable.getInstance());
        tableMap.put(8, DystickerChildTable.getInstance());
        uriMatcher.addURI("com.meltavex.tcamera.common", DystickerChildTable.getInstance().tableName, 7);
        uriMatcher.addURI("com.meltavex.tcamera.common", DystickerChildTable.getInstance().tableName + "/#", 8);

        //动态贴图
        tableMap.put(9, DystickerJsonTable.getInstance());
        tableMap.put(10, DystickerJsonTable.getInstance());
        uriMatcher.addURI("com.meltavex.tcamera.common", DystickerJsonTable.getInstance().tableName, 9);
        uriMatcher.addURI("com.meltavex.tcamera.common", DystickerJsonTable.getInstance().tableName + "/#", 10);
    }
    /**
     * Assigned in onCreate, which Android runs before any other provider call. Every data method
     * relies on that.
     */
    CommonDbHelper dbHelper;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        BaseTable table = (BaseTable) tableMap.get(uriMatcher.match(uri));
        // Selection and arguments pass through unchanged, and the table decides how a row id in
        // the URI is applied.
        return table.delete(uri, selection, selectionArgs, dbHelper,getContext());
    }

    @Override
    public String getType(Uri uri) {
        BaseTable table = (BaseTable) tableMap.get(uriMatcher.match(uri));
        // Returns whatever MIME type the table reports for this URI.
        return table.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        BaseTable table = (BaseTable) tableMap.get(uriMatcher.match(uri));
        return table.insert(uri, values, dbHelper,getContext());
    }

    @Override
    public boolean onCreate() {
        AppUtils.log(this, "on create accountProvider");
        // Building a SQLiteOpenHelper does not open the file; onCreate or onUpgrade runs when the
        // database is first opened.
        dbHelper = new CommonDbHelper(getContext());
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
    throws FileNotFoundException {
        try {
            // openFileHelper reads the "_data" column for this URI and opens that path.
            return openFileHelper(uri, mode);
        } catch (FileNotFoundException fne) {
            AppUtils.log(this, "File not found");
            throw new FileNotFoundException();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        BaseTable table = (BaseTable) tableMap.get(uriMatcher.match(uri));
        // The returned cursor comes from the table, which decides how to use the shared helper.
        return table.query(uri, projection, selection, selectionArgs, sortOrder, dbHelper,getContext());
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        BaseTable table = (BaseTable) tableMap.get(uriMatcher.match(uri));
        // Returns the table's count of updated rows.
        return table.update(uri, values, selection, selectionArgs, dbHelper,getContext());
    }
}

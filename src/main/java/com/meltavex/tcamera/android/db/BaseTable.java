/*
 * Shared content-provider plumbing for one SQLite table per subclass: a subclass sets tableName
 * and supplies create SQL, and each call receives the SQLiteOpenHelper and Context. getType,
 * delete, update and query treat a URI with a second path segment as the single row whose _id is
 * that segment, combined with any caller selection. Writes notify the ContentResolver, and query
 * registers its cursor for those notifications. The default upgrade drops the table and recreates
 * it.
 */
package com.meltavex.tcamera.android.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.tcamera.android.utils.AppUtils;

import java.util.Map;

public abstract class BaseTable {

	public final String dirMimeType = "vnd.android.cursor.dir/";
	public final String itemMimeType = "vnd.android.cursor.item/";
	/**
	 * query falls back to this when the caller's sort order is null or empty.
	 */
	public final String defaultSortOrder = BaseColumns._ID + " ASC";

	/** 表名 **/
	public String tableName;

	/** 表创建sql语句 **/
	public abstract String getCreateSql();

	/**
	 * Returns null; query never calls it and sets a null projection map, so column names pass
	 * through unmapped.
	 */
	public Map getProjectionMap(Class clazz) {
		return null;
	}

	/**
	 * The drop matters because the create SQL uses IF NOT EXISTS; without it the old schema would
	 * stay in place. All rows are lost.
	 */
	protected void recreateTable(SQLiteDatabase db) {
		Log.v("dbTest", "BaseModel.defaultUpgrade()");

		db.execSQL("DROP TABLE IF EXISTS " + tableName);

		// create table
		db.execSQL(this.getCreateSql());
	}

	/** 升级 **/
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v("dbTest", "BaseModel.onUpgrade(), oldVersion:"
				+ oldVersion + ", newVersion:" + newVersion);

		this.recreateTable(db);
	}
	
	/** 指定Table的Uri **/
	public Uri getContentUri() {
		// Tables that don't override this get URIs under the base authority; several subclasses
		// switch to the common authority.
		Uri contentUri = Uri.parse("content://com.meltavex.tcamera.base/" + tableName);
		return contentUri;
	}

	/** 指定MimeType **/
	public String getType(Uri uri) {
		// A URI with more than one path segment, such as table/5, is answered with the item type; a
		// bare table URI gets the dir type.
		if (uri.getPathSegments().size() > 1) {
			return getItemType();
		}
		return getDirType();
	}

	/** 删除 **/
	public int delete(Uri uri, String where, String[] whereArgs,
			SQLiteOpenHelper helper, Context context) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int count = 0;
		if (uri.getPathSegments().size() > 1) {
			// For a second segment of 5, the clause becomes _id='5' AND (where), with the id
			// quoted by sqlEscapeString. whereArgs still bind only the placeholders in the
			// caller's own clause.
			String rowId = uri.getPathSegments().get(1);
			count = db.delete(
					tableName,
					BaseColumns._ID
							+ "="
							+ DatabaseUtils.sqlEscapeString(rowId)
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
							+ ")" : ""), whereArgs);
		} else {
			count = db.delete(tableName, where, whereArgs);
		}// end if
		context.getContentResolver().notifyChange(uri, null);
		return count;
	}

	/** 更新 **/
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs, SQLiteOpenHelper helper, Context context) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int count;
		if (uri.getPathSegments().size() > 1) {
			String rowId = uri.getPathSegments().get(1);
			// Like delete, update sends a change notification on the given URI.
			count = db.update(tableName, values,
					BaseColumns._ID
							+ "="
							+ DatabaseUtils.sqlEscapeString(rowId)
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ") " : ""), whereArgs);
		} else {
			count = db.update(tableName, values, where, whereArgs);
		}// end if
		context.getContentResolver().notifyChange(uri, null);
		return count;
	}

	/** 批量插入 **/
	public int bulkInsert(Uri uri, ContentValues[] values,
			SQLiteOpenHelper helper, Context context) {
		// All inserts run in one transaction. rowsAffected becomes the array length only after the
		// loop finishes, so rows whose insert returned -1 still count. A thrown exception leaves 0
		// and rolls everything back, because setTransactionSuccessful is skipped.
		int rowsAffected = 0;
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.beginTransaction();
			for (int i = 0; i < values.length; i++) {
				long rowId = db.insert(tableName, null, values[i]);
				if (rowId > 0) {
					Uri dataUri = ContentUris.withAppendedId(uri, rowId);
					context.getContentResolver().notifyChange(dataUri, null);
				}// end if
			}
			db.setTransactionSuccessful();
			rowsAffected = values.length;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				db.endTransaction();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return rowsAffected;
	}

	/** 插入一行 **/
	public Uri insert(Uri uri, ContentValues values, SQLiteOpenHelper helper,
			Context context) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Uri insertUri = null;
		try {
			// There is no explicit transaction here. A failure is printed and yields null, and the
			// new row's URI is built from the uri argument.
			long rowId = db.insert(tableName, null, values);
			if (rowId > 0) {
				insertUri = ContentUris.withAppendedId(uri, rowId);
				context.getContentResolver().notifyChange(insertUri, null);
			}// end if
		} catch (Exception e) {
			e.printStackTrace();
		}
		return insertUri;
	}

	/** 获得类型 **/
	protected String getDirType() {
		return dirMimeType + tableName;
	}

	/** 获得类型 **/
	protected String getItemType() {
		return itemMimeType + tableName;
	}

	/** 查询 **/
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder, SQLiteOpenHelper helper,
			Context context) {
		// 构造查询构造器(QueryBuilder)
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(tableName);
		qb.setProjectionMap(null);

		// 如果是单行,设置where标准
		if (uri.getPathSegments().size() > 1) {
			// appendWhereEscapeString quotes the id, giving _id='5'. The builder ANDs this clause
			// with the caller's selection.
			qb.appendWhere(BaseColumns._ID + "=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(1));
		}

		// sortOrder
		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = defaultSortOrder;
		} else {
			orderBy = sortOrder;
		}

		// 获得数据库对象
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			cursor = qb.query(db, projection, selection, selectionArgs, null,
					null, orderBy);
			// Registering the query URI lets the notifyChange calls in the write methods reach
			// this cursor.
			cursor.setNotificationUri(context.getContentResolver(), uri);
		} catch (SQLiteException e) {
			e.printStackTrace();
			// On a SQLite error the toast text depends on debug mode and null is returned, so
			// callers must handle a null cursor.
			if (AppUtils.isDebug) {
				AppUtils.showToast("数据库异常，请查看输出Log", false);
			} else {
				AppUtils.showToast("数据库异常，请在设置里清除缓存或者卸载安装", false);
			}
			cursor = null;
		}
		return cursor;
	}
}

/*
 * Account table of the app's SQLite store, kept as one lazily created instance with URIs under the
 * common authority. Its insert treats a row without a uid as a sign-out: it logs the current
 * account out through the account DAO and finishes every activity on ActivityStack before writing.
 * Every inserted row is marked as default and last login. An upgrade drops and rebuilds the table,
 * so stored accounts are lost.
 */
package com.meltavex.tcamera.android.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.dao.AccountDao;
import com.meltavex.tcamera.android.dao.DaoFactory;
import com.meltavex.tcamera.android.dao.DaoType;
import com.meltavex.tcamera.android.dao.NotFoundDaoException;
import com.meltavex.tcamera.android.utils.ActivityStack;

public class AccountTable extends BaseTable {
	private static AccountTable instance = null;

	private AccountTable(String tableName) {
		this.tableName = tableName;
	}

	public static AccountTable getInstance() {
		if (instance == null) {
			instance = new AccountTable("account");
		}
		return instance;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values, SQLiteOpenHelper helper,
			Context context) {
		// getAsLong returns null when uid is absent or not numeric; a missing DAO is only logged,
		// so the insert still goes ahead.
		if (values.getAsLong(AccountColumns.TABLE_COLUMN_UID) == null) {
			try {
				((AccountDao) DaoFactory.getInstance().getDao(
						DaoType.ACCOUNT))
						.logout(context, false);
			} catch (NotFoundDaoException e) {
				e.printStackTrace();
			}
			// 直接将所有界面关闭
			try {
				if (ActivityStack.getInstance().size() != 0) {
					BaseFragmentActivity activity = null;
					// pop is called until it returns null, finishing each activity in turn; any
					// exception during this teardown is printed and swallowed.
					while ((activity = ActivityStack.getInstance().pop()) != null) {
						activity.finish();
					}
					ActivityStack.getInstance().clear();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		values.put(AccountColumns.TABLE_COLUMN_ISDFAULT, 1);
		values.put(AccountColumns.TABLE_COLUMN_LAST_LOGIN, 1);
		// The account column is UNIQUE ON CONFLICT REPLACE, so inserting a known account name
		// replaces that row with a new _id instead of failing.
		long rowId = db.insert(tableName, null, values);
		Uri url = null;
		if (rowId > 0) {
			// The result is built from this table's own content URI, not the uri argument: a new
			// row 7 yields the table URI with /7 appended. A failed insert returns null and sends
			// no notification.
			url = ContentUris.withAppendedId(getContentUri(), rowId);
			context.getContentResolver().notifyChange(url, null);
		}
		return url;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		this.recreateTable(db);
	}

	@Override
	public Uri getContentUri() {
		Uri contentUri = Uri.parse("content://com.meltavex.tcamera.common/" + tableName);
		return contentUri;
	}

	@Override
	public String getCreateSql() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ")
				.append(tableName)
				.append(" (")
				.append(AccountColumns._ID)
				.append(" INTEGER PRIMARY KEY,")
				.append(AccountColumns.TABLE_COLUMN_UID)
				.append(" INTEGET,")
				.append(AccountColumns.TABLE_COLUMN_ACCOUNT_NAME)
				.append(" TEXT UNIQUE ON CONFLICT REPLACE,")
				.append(AccountColumns.TABLE_COLUMN_PASSWORD)
				.append(" TEXT,")
				.append(AccountColumns.TABLE_COLUMN_PROXY)
				.append(" INTEGER,")
				.append(AccountColumns.TABLE_COLUMN_SESSION_KEY)
				.append(" TEXT,")
				.append(AccountColumns.TABLE_COLUMN_SRT_KEY)
				.append(" TEXT,").append(AccountColumns.TABLE_COLUMN_TICKET)
				.append(" TEXT,")
				.append(AccountColumns.TABLE_COLUMN_WEB_TICKET).append(" TEXT,")
				.append(AccountColumns.TABLE_COLUMN_UNIQ_KEY)
				.append(" TEXT,").append(AccountColumns.TABLE_COLUMN_NAME)
				.append(" TEXT,")
				.append(AccountColumns.TABLE_COLUMN_HEAD_PHOTO)
				.append(" BLOB,")
				.append(AccountColumns.TABLE_COLUMN_ISDFAULT)
				.append(" INTEGER,")
				.append(AccountColumns.TABLE_COLUMN_LAST_LOGIN)
				.append(" INTEGER,")
				.append(AccountColumns.TABLE_COLUMN_USER_STATE)
				.append(" INTEGER,").append(AccountColumns.TABLE_COLUMN_HEAD_URL)
				.append(" TEXT);");
		return sql.toString();
	}

	public Class getColumnsClass() {
		return AccountColumns.class;
	}
}

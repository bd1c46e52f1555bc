/*
 * Column names for the account table; AccountTable builds its create SQL from these constants, and
 * BaseColumns supplies _ID, which that SQL makes the integer primary key and BaseTable uses for
 * single-row URIs and the default sort.
 */
package com.meltavex.tcamera.android.db;

import android.provider.BaseColumns;

public final class AccountColumns implements BaseColumns {

	public static final String TABLE_COLUMN_UID = "uid";

	public static final String TABLE_COLUMN_ACCOUNT_NAME = "account";

	public static final String TABLE_COLUMN_PASSWORD = "pwd";

	public static final String TABLE_COLUMN_PROXY = "proxy";

	public static final String TABLE_COLUMN_SESSION_KEY = "sessionkey";

	public static final String TABLE_COLUMN_SRT_KEY = "srt_key";

	public static final String TABLE_COLUMN_TICKET = "ticket";

	public static final String TABLE_COLUMN_UNIQ_KEY = "uniq_key";

	public static final String TABLE_COLUMN_NAME = "name";

	public static final String TABLE_COLUMN_HEAD_PHOTO = "headphoto";

	/**
	 * AccountTable.insert writes 1 here, and into last_login, on every row it inserts.
	 */
	public static final String TABLE_COLUMN_ISDFAULT = "isdefault";

	public static final String TABLE_COLUMN_LAST_LOGIN = "last_login";

	public static final String TABLE_COLUMN_WEB_TICKET = "web_ticket";

	public static final String TABLE_COLUMN_USER_STATE = "user_state";

	public static final String TABLE_COLUMN_HEAD_URL = "head_url";
}

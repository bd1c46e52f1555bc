/*
 * Defines the care_achievement table as a lazily created single instance. Provider operations, the
 * base authority URI and the drop-and-recreate upgrade are all inherited from BaseTable; this
 * class adds only its create SQL.
 */
package com.meltavex.tcamera.android.db;

public class CareAchievementTable extends BaseTable {

	private static CareAchievementTable instance;

	private CareAchievementTable(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Checks again inside the synchronized block, so a caller that waited on the lock reuses the
	 * instance the first caller built.
	 */
	public static CareAchievementTable getInstance() {
		if (instance == null) {
			synchronized (PictureStampTable.class) {
				if (instance == null)
					instance = new CareAchievementTable(
							"care_achievement");
			}
		}
		return instance;
	}

	@Override
	public String getCreateSql() {
		StringBuilder sql = new StringBuilder();
		// card_id is UNIQUE ON CONFLICT REPLACE, so inserting a card that is already stored
		// replaces the old row, which then gets a new _id.
		sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
				.append(" (").append("_id")
				.append(" INTEGER PRIMARY KEY,")
				.append("card_id")
				.append(" INTEGER UNIQUE ON CONFLICT REPLACE,")
				.append("card_name")
				.append(" TEXT,")
				.append("introduction").append(" TEXT,")
				.append("light_url").append(" TEXT,")
				.append("dark_url").append(" TEXT,")
				.append("share_url").append(" TEXT,")
				.append("type").append(" INTEGER,")
				.append("light_condition")
				.append(" TEXT,")
				.append("begin_time").append(" INTEGER,")
				.append("end_time").append(" INTEGER,")
				.append("light_count")
				.append(" INTEGER,")
				.append("createTime").append(" INTEGER,")
				.append("state").append(" INTEGER,")
				.append("light_intro").append(" TEXT,")
				.append("chart_group_id")
				.append(" INTEGER,")
				.append("photo_chart_list")
				.append(" TEXT,").append("insert_time").append(" INTEGER,")
				.append("stamp_tiny_url_1")
				.append(" TEXT,")
				.append("stamp_tiny_url_2")
				.append(" TEXT,")
				.append("large_light_url")
				.append(" TEXT);");
		return sql.toString();
	}
}

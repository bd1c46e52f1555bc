/*
 * Stores Stamp objects in the picture_stamp table and reads them back. Lookups, inserts, updates
 * and deletes go through the content resolver at PictureStampTable's content URI, and the two raw
 * SQL list queries use a directly opened CommonDbHelper database. toContentValues and fromCursor
 * hold the column mapping, and update reuses toContentValues minus three columns. Stamps in a
 * group share a group_id value, and one of them is marked with default_group_stamp=1: getAllStamps
 * shows that row for each group, getByGroup lists the whole group, and updateInsertTime keeps the
 * group's default row current. Every list reader deletes rows whose local file is gone.
 */
package com.meltavex.tcamera.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meltavex.tcamera.android.contentprovider.CommonDbHelper;
import com.meltavex.tcamera.android.db.PictureStampTable;
import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸的增、删、改、查dao
 * 
 * 
 */
public class StampDao implements Dao {
    /**
     * Lists the 39 columns that toContentValues writes, in the same order.
     */
    public static final String[] columns = 
		{
		"stamp_id", "name", "horizontal", "vertical", "tiny_url", "main_url", "large_url", "local_path", "main_width", "main_height", "large_width", "large_height", "scale", "creat_time", "vip", "limited_time_begin", "limited_time_end", "is_limited_time", "show_url", "show_title", "show_sumary", "is_new_chart", "category_id", "group_id", "default_group_stamp", "insert_time", "with_limit_count", "limit_count", "photo_count", "with_water_mark", "mark_type", "with_random", "random_urls", "with_diy", "default_words", "word_horizontal", "word_vertical", "font_size", "word_color"
		};
	
	/**
	 * Many columns hold fields with unrelated names: large_width and large_height hold sortOrder
	 * and groupId, group_id holds serverTime, default_group_stamp holds category, insert_time
	 * holds expireTime and category_id holds localId. The queries and updateInsertTime filter on
	 * these columns, so a stamp's group id lives in serverTime.
	 */
	private ContentValues toContentValues(Stamp stamp) {
		ContentValues values = new ContentValues();
		values.put("stamp_id", stamp.stampId);
		values.put("name", stamp.stampName);
		values.put("horizontal", stamp.posX);
		values.put("vertical", stamp.posY);
		values.put("tiny_url", stamp.tinyUrl);
		values.put("main_url", stamp.mediumUrl);
		values.put("large_url", stamp.largeUrl);
		values.put("local_path", stamp.localPath);
		values.put("main_width", stamp.width);
		values.put("main_height", stamp.height);
		values.put("large_width", stamp.sortOrder);
		values.put("large_height", stamp.groupId);
		values.put("scale", stamp.sizeScale);
		values.put("creat_time", stamp.updateTime);
		values.put("vip", stamp.vipLevel);
		values.put("limited_time_begin", stamp.startTime);
		values.put("limited_time_end", stamp.endTime);
		values.put("is_limited_time", stamp.limitedTimeFlag);
		values.put("show_url", stamp.previewUrl);
		values.put("show_title", stamp.showTitle);
		values.put("show_sumary", stamp.description);
		values.put("is_new_chart", stamp.deletable);
		values.put("category_id", stamp.localId);
		values.put("group_id", stamp.serverTime);
		values.put("default_group_stamp", stamp.category);
		values.put("insert_time", stamp.expireTime);
		values.put("with_limit_count", stamp.cropLeft);
		values.put("limit_count", stamp.anchorX);
		values.put("photo_count", stamp.anchorY);
		values.put("with_water_mark", stamp.cropTop);
		values.put("mark_type", stamp.cropRight);
		values.put("with_random", stamp.cropBottom);
		values.put("random_urls", stamp.fontName);
		values.put("with_diy", stamp.diyFlag);
		values.put("default_words", stamp.hintText);
		values.put("word_horizontal", stamp.paddingX);
		values.put("word_vertical", stamp.paddingY);
		values.put("font_size", stamp.textSize);
		values.put("word_color", stamp.textColor);
		return values;
	}

	/**
	 * status is fixed at 3 for every stamp read back, and deletable is true only when is_new_chart
	 * is 1; category_id is not read, so localId is not set on stamps loaded here.
	 */
	private Stamp fromCursor(Cursor cursor) {
		Stamp stamp = new Stamp();
		stamp.stampId=cursor.getString(cursor.getColumnIndexOrThrow("stamp_id"));;
		stamp.serverTime=cursor.getLong(cursor.getColumnIndexOrThrow("group_id"));;
		stamp.category=cursor.getInt(cursor.getColumnIndexOrThrow("default_group_stamp"));;
		stamp.stampName=cursor.getString(cursor.getColumnIndexOrThrow("name"));;
		stamp.posX=cursor.getDouble(cursor.getColumnIndexOrThrow("horizontal"));;
		stamp.posY=cursor.getDouble(cursor.getColumnIndexOrThrow("vertical"));;
		stamp.tinyUrl=cursor.getString(cursor.getColumnIndexOrThrow("tiny_url"));;
		stamp.mediumUrl=cursor.getString(cursor.getColumnIndexOrThrow("main_url"));;
		stamp.largeUrl=cursor.getString(cursor.getColumnIndexOrThrow("large_url"));;
		stamp.localPath=cursor.getString(cursor.getColumnIndexOrThrow("local_path"));;
		stamp.width=cursor.getInt(cursor.getColumnIndexOrThrow("main_width"));;
		stamp.height=cursor.getInt(cursor.getColumnIndexOrThrow("main_height"));;
		stamp.sortOrder=cursor.getInt(cursor.getColumnIndexOrThrow("large_width"));;
		stamp.groupId=cursor.getInt(cursor.getColumnIndexOrThrow("large_height"));;
		stamp.sizeScale=cursor.getDouble(cursor.getColumnIndexOrThrow("scale"));;
		stamp.updateTime=cursor.getLong(cursor.getColumnIndexOrThrow("creat_time"));;
		stamp.vipLevel=cursor.getInt(cursor.getColumnIndexOrThrow("vip"));;
		stamp.startTime=cursor.getLong(cursor.getColumnIndexOrThrow("limited_time_begin"));;
		stamp.endTime=cursor.getLong(cursor.getColumnIndexOrThrow("limited_time_end"));;
		stamp.limitedTimeFlag=cursor.getInt(cursor.getColumnIndexOrThrow("is_limited_time"));;
		stamp.previewUrl=cursor.getString(cursor.getColumnIndexOrThrow("show_url"));;
		stamp.showTitle=cursor.getString(cursor.getColumnIndexOrThrow("show_title"));;
		stamp.description=cursor.getString(cursor.getColumnIndexOrThrow("show_sumary"));;
		stamp.deletable=cursor.getInt(cursor.getColumnIndexOrThrow("is_new_chart")) == 1;;
		stamp.status=3;
		stamp.expireTime=cursor.getLong(cursor.getColumnIndexOrThrow("insert_time"));;
		stamp.cropLeft=cursor.getInt(cursor.getColumnIndexOrThrow("with_limit_count"));;
		stamp.anchorY=cursor.getInt(cursor.getColumnIndexOrThrow("photo_count"));;
		stamp.anchorX=cursor.getInt(cursor.getColumnIndexOrThrow("limit_count"));;
		stamp.cropTop=cursor.getInt(cursor.getColumnIndexOrThrow("with_water_mark"));;
		stamp.cropRight=cursor.getInt(cursor.getColumnIndexOrThrow("mark_type"));;
		stamp.cropBottom=cursor.getInt(cursor.getColumnIndexOrThrow("with_random"));;
		stamp.fontName=cursor.getString(cursor.getColumnIndexOrThrow("random_urls"));;
		stamp.diyFlag=cursor.getInt(cursor.getColumnIndexOrThrow("with_diy"));;
		stamp.hintText=cursor.getString(cursor.getColumnIndexOrThrow("default_words"));;
		stamp.paddingX=cursor.getInt(cursor.getColumnIndexOrThrow("word_horizontal"));;
		stamp.paddingY=cursor.getInt(cursor.getColumnIndexOrThrow("word_vertical"));;
		stamp.textSize=cursor.getInt(cursor.getColumnIndexOrThrow("font_size"));;
		stamp.textColor=cursor.getInt(cursor.getColumnIndexOrThrow("word_color"));;
		return stamp;
	}

	/**
	 * 查询所有未分组的贴纸以及各组的默认贴纸，按插入时间倒序
	 * 
	 * @param context
	 * @return
	 */
	public ArrayList<Stamp> getAllStamps(Context context) {
		Cursor cursor = null;
		// The raw query bypasses the content resolver and closes this database in finally; the
		// deletes of stale rows still go through the resolver.
		SQLiteDatabase db = new CommonDbHelper(context).getReadableDatabase();
		ArrayList<Stamp> stamps = new ArrayList<Stamp>();
		try {
			// The union returns every ungrouped stamp plus one row per group taken from its
			// default_group_stamp=1 rows, newest insert_time first; with two ungrouped stamps and
			// groups 5 and 9 each having a default row, four stamps come back before the
			// missing-file filter runs.
			StringBuilder sql = new StringBuilder("select * from picture_stamp where group_id=0")
					.append(" union ")
					.append("select * from picture_stamp where group_id>0 and default_group_stamp=1 group by group_id")
					.append(" order by insert_time desc");
			cursor = db.rawQuery(sql.toString(), null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Stamp stamp = fromCursor(cursor);
					// A stamp whose file is gone is deleted by stamp_id and left out, so the list
					// can be shorter than the query result.
					if (!new File(stamp.localPath).exists()) {
						deleteById(context, stamp.stampId);
						continue;
					}
					stamps.add(stamp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
			if (cursor != null) {
				cursor.close();
			}
		}
		return stamps;
	}

	/**
	 * 根据组ID查询所有子贴纸
	 * 
	 * @param context
	 * @param stampGroupId
	 * @return
	 */
	public List<Stamp> getByGroup(Context context, long stampGroupId) {
		// Sorted by insert_time oldest first, the reverse of the other list readers. There is no
		// catch here: an exception from fromCursor or the delete reaches the caller, though
		// finally still closes the cursor.
		List<Stamp> result = new ArrayList<Stamp>();
		Cursor cursor = context.getContentResolver().query(
				PictureStampTable.getInstance().getContentUri(), null,
				"group_id=?",
				new String[] { stampGroupId + "" }, "insert_time");
		if (cursor != null && cursor.getCount() > 0) {
			try {
				while (cursor.moveToNext()) {
					Stamp stamp = fromCursor(cursor);
					if (!new File(stamp.localPath).exists()) {
						deleteById(context, stamp.stampId);
						continue;
					}
					result.add(stamp);
				}
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 新增一条Stamp
	 * 
	 * @param context
	 * @param stamp
	 */
	public void insert(Context context, Stamp stamp) {
		// A null stamp is ignored and nothing is written.
		if (stamp != null) {
			ContentValues values = toContentValues(stamp);
			context.getContentResolver().insert(
					PictureStampTable.getInstance().getContentUri(), values);
		}
	}

	/**
	 * 删除贴纸
	 * 
	 * @param context
	 * @param stampId
	 */
	public void deleteById(Context context, String stampId) {
		context.getContentResolver().delete(
				PictureStampTable.getInstance().getContentUri(),
				"stamp_id=?",
				new String[] { stampId });
	}

	/**
	 * 根据Id删除对应贴纸
	 * 
	 * @param context
	 * @param ids
	 */
	public void deleteByIds(Context context, List<String> ids) {
		if (ids == null || ids.size() == 0) {
			return;
		}
		// Builds one placeholder per id, so ["a","b","c"] gives stamp_id in (?,?,?), with the
		// three ids passed as selection arguments in the same order.
		StringBuilder wheres = new StringBuilder(
				"stamp_id")
				.append(" in (");
		String[] values = ids.toArray(new String[ids.size()]);
		// ids are bound as arguments rather than written into the SQL
		for (int i = 0; i < values.length; i++) {
			if (i == 0) {
				wheres.append("?");
			} else {
				wheres.append(",").append("?");
			}
		}
		wheres.append(")");
		context.getContentResolver().delete(
				PictureStampTable.getInstance().getContentUri(),
				wheres.toString(), values);
	}

	/**
	 * 根据stamp_id 获取对应的路径
	 * 
	 * @param context
	 * @param stampId
	 * @return
	 */
	public String getLocalPath(Context context, String stampId) {
		String result = null;
		// Projects only local_path; returns null when no row has this stamp_id or the read fails,
		// and the first row's path when several rows match.
		Cursor cursor = context.getContentResolver().query(
				PictureStampTable.getInstance().getContentUri(),
				new String[] { "local_path" },
				"(stamp_id=?)", new String[] { stampId }, null);
		if (cursor != null && cursor.getCount() > 0) {
			try {
				if (cursor.moveToFirst()) {
					int index = cursor
							.getColumnIndexOrThrow("local_path");
					result = cursor.getString(index);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 获取最近使用的贴纸
	 * 
	 * @param context
	 * @return
	 */
	public ArrayList<Stamp> getRecent(Context context) {
		Cursor cursor = null;
		SQLiteDatabase db = new CommonDbHelper(context).getReadableDatabase();
		ArrayList<Stamp> stamps = new ArrayList<Stamp>();
		try {
			StringBuilder sql = new StringBuilder(
					"select * from picture_stamp where insert_time>0 order by insert_time desc limit 15");
			cursor = db.rawQuery(sql.toString(), null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Stamp stamp = fromCursor(cursor);
					if (!new File(stamp.localPath).exists()) {
						deleteById(context, stamp.stampId);
						continue;
					}
					stamps.add(stamp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
			if (cursor != null) {
				cursor.close();
			}
		}
		return stamps;
	}

	/**
	 * 更新数据库贴纸信息
	 * 
	 * @param context
	 * @param stamp
	 */
	public void update(Context context, Stamp stamp) {
		// stamp_id is only the match key, and local_path and insert_time are removed so that an
		// update keeps the stored file path and the stamp's place in the insert_time ordering.
		ContentValues values = toContentValues(stamp);
		values.remove("stamp_id");
		values.remove("local_path");
		values.remove("insert_time");
		context.getContentResolver().update(
				PictureStampTable.getInstance().getContentUri(), values,
				"stamp_id=?",
				new String[] { stamp.stampId });
	}

	/**
	 * 根据本地地址查询对应的贴纸
	 * 
	 * @param context
	 * @param localPath
	 * @return
	 */
	public Stamp getByLocalPath(Context context, String localPath) {
		Stamp result = null;
		// Returns the first row with this exact local_path, or null when none matches or the read
		// fails; unlike the list readers, it does not check that the file exists.
		Cursor cursor = context.getContentResolver().query(
				PictureStampTable.getInstance().getContentUri(),
                null, "(local_path=?)",
				new String[] { localPath }, null);
		if (cursor != null && cursor.getCount() > 0) {
			try {
				if (cursor.moveToFirst()) {
					result = fromCursor(cursor);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 更新贴纸的插入时间
	 * 
	 * @param context
	 * @param stamp
	 */
	public void updateInsertTime(Context context, Stamp stamp) {
		ContentValues values = new ContentValues();
		// Sets insert_time to the current time in milliseconds for this stamp, which moves it to
		// the top of getRecent and of the getAllStamps ordering.
		values.put("insert_time", System.currentTimeMillis());
		context.getContentResolver().update(
				PictureStampTable.getInstance().getContentUri(), 
				values,
				"stamp_id = ?",
				new String[] { stamp.stampId });

		// serverTime is what goes into group_id, so a positive value means the stamp is grouped;
		// the group's default row gets the new time too, because getAllStamps shows and orders a
		// group by that row.
		if (stamp.serverTime > 0) {
			context.getContentResolver().update(
					PictureStampTable.getInstance().getContentUri(), 
					values,
					"group_id=? and default_group_stamp=1",
					new String[] { String.valueOf(stamp.serverTime) }); 
		}
	}

}

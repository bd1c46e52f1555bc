/*
 * Maps DystickerChirdInfo objects to and from rows of the dysticker_chird table. Writes, single
 * lookups and most deletes go through the content resolver at DystickerChildTable's content URI,
 * while getRecent opens the database directly through CommonDbHelper and closes it when done.
 * toContentValues and fromCursor hold the only column mapping, so they must change together when a
 * column is added or renamed. The list readers also prune the table: a row whose local_path no
 * longer names an existing file is deleted on read and left out of the result.
 */
package com.meltavex.tcamera.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meltavex.tcamera.android.contentprovider.CommonDbHelper;
import com.meltavex.tcamera.android.db.DystickerChildTable;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态贴纸子项数据的管理类
 *
 */
public class DystickerChirdDao implements Dao {
    /**
     * Projection used by getAll; every column that fromCursor reads must appear here, or
     * getColumnIndexOrThrow fails for each row getAll reads.
     */
    public static final String[] columns = 
		{
		"dysticker_chird_id", "chart_name", "tiny_url", "address_url", "address_android_url", "group_id", "create_time", "local_path", "insert_time", "has_more", "new_chart", "share_text", "auto_download"
		};
	
	/**
	 * Column names differ from field names: address_url holds coverUrl, address_android_url holds
	 * downloadAddress, local_path holds zipPath and insert_time holds fileSize, the same column
	 * getAll sorts on and updateInsertTime overwrites with the current time.
	 */
	private ContentValues toContentValues(DystickerChirdInfo stamp) {
		ContentValues values = new ContentValues();
		values.put("dysticker_chird_id", stamp.chartId);
		values.put("chart_name", stamp.chartName);
		values.put("tiny_url", stamp.tinyUrl);
		values.put("address_url", stamp.coverUrl);
		values.put("address_android_url", stamp.downloadAddress);
		values.put("group_id", stamp.groupId);
		values.put("create_time", stamp.createTime);
		values.put("local_path", stamp.zipPath);
		values.put("insert_time", stamp.fileSize);
		values.put("has_more", stamp.hasMore);
		values.put("new_chart", stamp.newChart);
		values.put("share_text", stamp.shareText);
		values.put("auto_download", stamp.autoDownload);
		return values;
	}

	
	/**
	 * Reads the row at the cursor's current position; each of the three flags comes back true only
	 * when the stored integer is exactly 1, so any other value reads as false.
	 */
	private DystickerChirdInfo fromCursor(Cursor cursor)
	{
		DystickerChirdInfo stamp = new DystickerChirdInfo();
		stamp.chartId = cursor.getLong(cursor.getColumnIndexOrThrow("dysticker_chird_id"));
		stamp.chartName = cursor.getString(cursor.getColumnIndexOrThrow("chart_name"));
		stamp.tinyUrl = cursor.getString(cursor.getColumnIndexOrThrow("tiny_url"));
		stamp.coverUrl = cursor.getString(cursor.getColumnIndexOrThrow("address_url"));
		stamp.downloadAddress = cursor.getString(cursor.getColumnIndexOrThrow("address_android_url"));
		stamp.groupId = cursor.getLong(cursor.getColumnIndexOrThrow("group_id"));
		stamp.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
		stamp.zipPath = cursor.getString(cursor.getColumnIndexOrThrow("local_path"));
		stamp.fileSize = cursor.getLong(cursor.getColumnIndexOrThrow("insert_time"));
		stamp.hasMore = cursor.getInt(cursor.getColumnIndexOrThrow("has_more")) == 1;
		stamp.newChart = cursor.getInt(cursor.getColumnIndexOrThrow("new_chart")) == 1;
		stamp.shareText = cursor.getString(cursor.getColumnIndexOrThrow("share_text"));
		stamp.autoDownload = cursor.getInt(cursor.getColumnIndexOrThrow("auto_download")) == 1;
		return stamp;
	}
	


	/**
	 * 根据本地地址查询对应的贴纸
	 * 
	 * @param context
	 * @param localPath
	 * @return
	 */
	public DystickerChirdInfo getByLocalPath(Context context, String localPath) {
		// Stays null when the query gives no cursor or no rows, or when fromCursor throws; if
		// several rows share the path, only the first is used.
		DystickerChirdInfo result = null;
		Cursor cursor = context.getContentResolver().query(
				DystickerChildTable.getInstance().getContentUri(),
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
	 * 查询所有已下载的动态贴纸，按插入时间倒序；本地文件已不存在的记录会被删除
	 * 
	 * @param context
	 * @return
	 */
	public ArrayList<DystickerChirdInfo> getAll(Context context) {
		// Unlike getRecent, the result is null rather than an empty list when nothing matches, so
		// callers must check for null.
		ArrayList<DystickerChirdInfo> result = null;
		Cursor cursor = context.getContentResolver().query(
				DystickerChildTable.getInstance().getContentUri(),
				columns, null, null, "insert_time DESC");
		if (cursor != null && cursor.getCount() > 0) {
			result = new ArrayList<DystickerChirdInfo>();
			try {
				while (cursor.moveToNext()) {
					DystickerChirdInfo stamp = fromCursor(cursor);
					// A missing file marks the record as stale: its row is deleted by id and
					// skipped, so the list can be shorter than the row count.
					if (!new File(stamp.zipPath).exists()) {
						deleteById(context, stamp.chartId);
						continue;
					}
						result.add(stamp);
				}
			} catch (Exception e) {
				// An exception in the middle of the loop is printed, and the rows read before it
				// are still returned.
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		
		return result;
	}

	/**
	 * 删除贴纸
	 * 
	 * @param context
	 * @param stampId
	 */
	public void deleteById(Context context, long stampId) {
		context.getContentResolver().delete(
				DystickerChildTable.getInstance().getContentUri(),
				"dysticker_chird_id=?",
				new String[] { stampId + "" });
	}

	/**
	 * 新增一条动态贴纸
	 * 
	 * @param context
	 * @param stamp
	 */
	public void insert(Context context, DystickerChirdInfo stamp) {
		if (stamp != null) {
			ContentValues values = toContentValues(stamp);
			context.getContentResolver().insert(
					DystickerChildTable.getInstance().getContentUri(), values);
		}
	}


	/**
	 * 根据Id删除对应贴纸
	 * @param context
	 * @param ids
	 */
	public void deleteByIds(Context context, List<Long> ids) {
		// A null or empty list returns without calling delete, so no clause is built with nothing
		// to match.
		if (ids == null || ids.size() == 0) {
			return;
		}
		// Ids are appended as numbers, not bound arguments; for ids [3, 7] the clause becomes
		// dysticker_chird_id in (3,7).
		StringBuilder wheres = new StringBuilder(
				"dysticker_chird_id")
				.append(" in (");
		Long[] values = ids.toArray(new Long[ids.size()]);
		for (int i = 0; i < values.length; i++) {
			if (i == 0) {
				wheres.append(values[i]);
			} else {
				wheres.append(",").append(values[i]);
			}
		}
		wheres.append(")");
		context.getContentResolver().delete(
				DystickerChildTable.getInstance().getContentUri(),
				wheres.toString(), null);
	}

	/**
	 * 获取最近使用的贴纸
	 * 
	 * @param context
	 * @return
	 */
	public ArrayList<DystickerChirdInfo> getRecent(Context context) {
		Cursor cursor = null;
		// Reads through a fresh helper instead of the content resolver; this database is closed in
		// finally, while the stale-row deletes inside the loop still go through the resolver.
		SQLiteDatabase db = new CommonDbHelper(context).getReadableDatabase();
		ArrayList<DystickerChirdInfo> stamps = new ArrayList<DystickerChirdInfo>();
		try {
			StringBuilder sql = new StringBuilder(
					"select * from dysticker_chird where insert_time>0 order by insert_time desc limit 15");
			cursor = db.rawQuery(sql.toString(), null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					DystickerChirdInfo stamp = fromCursor(cursor);
					// Every row returned here gets downloadState 3, a field fromCursor does not
					// set.
					stamp.downloadState = 3;
					if (!new File(stamp.zipPath).exists()) {
						deleteById(context, stamp.chartId);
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
	 * 更新贴纸的插入时间
	 * 
	 * @param context
	 * @param stamp
	 */
	public void updateInsertTime(Context context, DystickerChirdInfo stamp) {
		ContentValues values = new ContentValues();
		// Writes the current time in milliseconds into insert_time of the row with this chartId,
		// which moves it to the front of the getRecent and getAll ordering.
		values.put("insert_time", System.currentTimeMillis());
		context.getContentResolver().update(
				DystickerChildTable.getInstance().getContentUri(), 
				values,
				"dysticker_chird_id = ?",
				new String[] { stamp.chartId+"" });

		if (stamp.chartId > 0) {
			context.getContentResolver().update(
					DystickerChildTable.getInstance().getContentUri(), 
					values,
					"dysticker_chird_id=? ",
					new String[] { String.valueOf(stamp.chartId) }); 
		}
	}
}

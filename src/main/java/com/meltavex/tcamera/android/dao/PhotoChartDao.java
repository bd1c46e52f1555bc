/*
 * Keeps one photo_chart_list JSON string per group_id at DystickerJsonTable's content URI.
 * getPhotoChartList reads the string back, and updatePhotoChartList writes it as an upsert: it
 * updates by group_id first and inserts only when no row changed.
 */
package com.meltavex.tcamera.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meltavex.tcamera.android.db.DystickerJsonTable;
import com.meltavex.tcamera.android.utils.AppUtils;

/**
 * 按 group_id 保存 photo_chart_list JSON
 * 
 */
public class PhotoChartDao implements Dao {

    /**
     * 获取json数据
     */
    public String getPhotoChartList(Context context, String groupId) {
        // Returns null when no row matches; when several rows share a group, only the first row's
        // value is returned.
        String photoList = null;
        Cursor c = context.getContentResolver().query(DystickerJsonTable.getInstance().getContentUri(), null,
                "group_id = ?", new String[] { groupId }, null);
        if (c != null && c.moveToFirst()) {
            try {
                photoList = c.getString(c.getColumnIndex("photo_chart_list"));
            } finally {
                c.close();
            }
        } else if (c != null) {
            c.close();
        }
        return photoList;
    }

    /**
     * 更新或者插入
     */
    public void updatePhotoChartList(Context context, String type, String groupId, String photoList) {
        ContentValues values = new ContentValues();
        values.put("photo_chart_list", photoList);
        // The update writes only photo_chart_list, so an existing row keeps its business_type.
        int pudateValue = context.getContentResolver().update(DystickerJsonTable.getInstance().getContentUri(), values,
                "group_id = ?", new String[] { groupId });

        AppUtils.logInfo("updateJsonByGroupId groupId = " + groupId + ", pudateValue = " + pudateValue);

        // Zero rows updated means the group is new, so business_type and group_id are added to the
        // values and the row is inserted.
        if (pudateValue <= 0) {
            values.put("business_type", type);
            values.put("group_id", groupId);
            context.getContentResolver().insert(DystickerJsonTable.getInstance().getContentUri(), values);
        }
    }

}

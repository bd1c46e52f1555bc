/*
 * Maps Achievement objects to and from rows at CareAchievementTable's content URI, and lists,
 * inserts and deletes them through the ContentResolver. toContentValues and toCardInfo mirror each
 * other over the same column names, with Achievement.timestamp stored as insert_time, which
 * listCards sorts on newest first. While reading, listCards also deletes any row whose card_id is
 * zero or negative, using deleteCard.
 */
package com.meltavex.tcamera.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meltavex.tcamera.android.achievement.Achievement;
import com.meltavex.tcamera.android.db.CareAchievementTable;

import java.util.ArrayList;
import java.util.List;

public class CardDao implements Dao {
    /**
     * Projection used by listCards. Every column that toCardInfo reads must be listed here, or
     * getColumnIndexOrThrow throws.
     */
    public static final String[] COLUMNS = new String[] { "card_id", "card_name",
            "introduction", "light_url", "dark_url",
            "share_url", "type", "light_condition",
            "begin_time", "end_time", "light_count",
            "createTime", "state", "light_intro",
            "chart_group_id", "photo_chart_list", "insert_time",
            "stamp_tiny_url_1", "stamp_tiny_url_2", "large_light_url" };

    /**
     * Achievement.timestamp is written to insert_time, the column listCards sorts on.
     */
    private ContentValues toContentValues(Achievement cardInfo) {
        ContentValues values = new ContentValues();
        values.put("card_id", cardInfo.cardId);
        values.put("card_name", cardInfo.cardName);
        values.put("introduction", cardInfo.introduction);
        values.put("light_url", cardInfo.lightUrl);
        values.put("dark_url", cardInfo.darkUrl);
        values.put("share_url", cardInfo.shareUrl);
        values.put("type", cardInfo.type);
        values.put("light_condition", cardInfo.lightCondition);
        values.put("begin_time", cardInfo.beginTime);
        values.put("end_time", cardInfo.endTime);
        values.put("light_count", cardInfo.lightCount);
        values.put("createTime", cardInfo.createTime);
        values.put("state", cardInfo.state);
        values.put("light_intro", cardInfo.lightIntro);
        values.put("chart_group_id", cardInfo.chartGroupId);
        values.put("stamp_tiny_url_1", cardInfo.firstStampUrl);
        values.put("stamp_tiny_url_2", cardInfo.secondStampUrl);
        values.put("insert_time", cardInfo.timestamp);
        values.put("large_light_url", cardInfo.largeLightUrl);
        return values;
    }

    /**
     * Reads the cursor's current row. Column indexes are looked up on every call, so a column
     * missing from the projection throws IllegalArgumentException.
     */
    private Achievement toCardInfo(Cursor cursor) {
        Achievement cardInfo = new Achievement();
        cardInfo.cardId = cursor.getInt(cursor.getColumnIndexOrThrow("card_id"));
        cardInfo.cardName = cursor.getString(cursor.getColumnIndexOrThrow("card_name"));
        cardInfo.introduction = cursor.getString(cursor.getColumnIndexOrThrow("introduction"));
        cardInfo.lightUrl = cursor.getString(cursor.getColumnIndexOrThrow("light_url"));
        cardInfo.darkUrl = cursor.getString(cursor.getColumnIndexOrThrow("dark_url"));
        cardInfo.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
        cardInfo.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        cardInfo.lightCondition = cursor.getString(cursor.getColumnIndexOrThrow("light_condition"));
        cardInfo.beginTime = cursor.getLong(cursor.getColumnIndexOrThrow("begin_time"));
        cardInfo.endTime = cursor.getLong(cursor.getColumnIndexOrThrow("end_time"));
        cardInfo.lightCount = cursor.getInt(cursor.getColumnIndexOrThrow("light_count"));
        cardInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("createTime"));
        cardInfo.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
        cardInfo.lightIntro = cursor.getString(cursor.getColumnIndexOrThrow("light_intro"));
        cardInfo.chartGroupId = cursor.getLong(cursor.getColumnIndexOrThrow("chart_group_id"));
        cardInfo.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("insert_time"));
        cardInfo.firstStampUrl = cursor.getString(cursor.getColumnIndexOrThrow("stamp_tiny_url_1"));
        cardInfo.secondStampUrl = cursor.getString(cursor.getColumnIndexOrThrow("stamp_tiny_url_2"));
        cardInfo.largeLightUrl = cursor.getString(cursor.getColumnIndexOrThrow("large_light_url"));

        return cardInfo;
    }

    public ArrayList listCards(Context context) {
        ArrayList arrayList = null;
        Cursor cursor = context.getContentResolver().query(CareAchievementTable.getInstance().getContentUri(), COLUMNS,
                null, null, "insert_time DESC");
        // Returns null, not an empty list, when the query gives no cursor or no rows, so callers
        // must check for null.
        if (cursor != null && cursor.getCount() > 0) {
            arrayList = new ArrayList();
            try {
                // 读取Achievement
                while (cursor.moveToNext()) {
                    Achievement cardInfo = toCardInfo(cursor);
                    // A card_id of 0 or below is deleted from the table instead of returned; for
                    // example, cardId -1 calls deleteCard with the string "-1".
                    if (cardInfo.cardId <= 0) {
                        deleteCard(context, "" + cardInfo.cardId);
                    } else {
                        arrayList.add(cardInfo);
                    }
                }
            } catch (Exception e) {
                // An exception stops the read and returns the cards collected so far. The cursor
                // is closed on every path, including the no-rows branch.
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return arrayList;
    }

    public void insertCard(Context context, Achievement cardInfo) {
        // A null card is ignored, and no duplicate check is made before inserting.
        if (cardInfo != null) {
            // 插入新的Achievement
            ContentValues values = toContentValues(cardInfo);
            context.getContentResolver().insert(CareAchievementTable.getInstance().getContentUri(), values);
        }
    }

    public void deleteCard(Context context, String cardId) {
        // Deletes by exact card_id, passed as a bound argument.
        String[] cardIds = { cardId };
        context.getContentResolver().delete(CareAchievementTable.getInstance().getContentUri(), "card_id=?",
                cardIds);
    }

    public void deleteCards(Context context, List list) {
        // The list must hold Strings, since it is copied into a String[]; a null or empty list
        // deletes nothing.
        if (list == null || list.size() == 0) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        // Builds an IN clause from the raw values, for example ["3","7"] gives card_id in (3,7),
        // and deletes them all in one call with no bound arguments.
        builder.append("card_id").append(" in (");
        String[] array = (String[]) list.toArray(new String[list.size()]);
        for (int i = 0; i < array.length; i++) {
            if (i == 0) {
                builder.append(array[i]);
            } else {
                builder.append(",").append(array[i]);
            }
        }
        builder.append(")");
        context.getContentResolver().delete(CareAchievementTable.getInstance().getContentUri(), builder.toString(), null);
    }

}

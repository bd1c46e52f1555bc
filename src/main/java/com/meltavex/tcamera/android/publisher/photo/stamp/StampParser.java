/*
 * Turns server JSON for stamps, stamp groups, categories and banner content into Stamp,
 * StampGroupInfo and IdNamePair objects. parseStamp reads one stamp object, and parseStamps maps
 * an array through it. parseGroupStamps, parseGroups and parseContentStamps each unwrap their own
 * envelope and reuse parseStamps, while parseCategories builds id-name pairs. Stamp keys are read
 * only when present, so absent keys leave the defaults of a new Stamp, and the class keeps no
 * fields between calls.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.tcamera.utils.json.JsonArray;
import com.meltavex.tcamera.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class StampParser {
    /**
     * Copies the "content" text of the first entry in text_info_list into fontName; an absent or
     * empty list leaves fontName unset.
     */
    private void parseContent(Stamp stamp, JsonObject jsonObject) {
        JsonArray jsonArray = jsonObject.getJsonArray("text_info_list");
        if (jsonArray != null && jsonArray.size() > 0) {
            stamp.fontName = ((JsonObject) jsonArray.get(0)).getString("content");
        }
    }
    
    private void parseDiy(Stamp stamp, JsonObject jsonObject) {
        Log.d("tqz", "DIY object is" + jsonObject.toJsonString());
        JsonArray jsonArray = jsonObject.getJsonArray("text_info_list");
        if (jsonArray != null && jsonArray.size() > 0) {
            // Only the first text entry is used; any later entries are ignored.
            JsonObject textInfo = (JsonObject) jsonArray.get(0);
            // Numeric values arrive as long and are cast to int, so values beyond int range wrap.
            stamp.paddingX = (int) textInfo.getLong("word_horizontal");
            stamp.paddingY = (int) textInfo.getLong("word_vertical");
            stamp.textSize = (int) textInfo.getLong("font_size");
            String defaultWords = textInfo.getString("default_words");
            if (!TextUtils.isEmpty(defaultWords)) {
                stamp.hintText = defaultWords;
            }
            String wordColor = textInfo.getString("word_color");
            // Seven characters matches the "#RRGGBB" form that Color.parseColor accepts; a
            // shorter, longer or empty string keeps the existing textColor.
            if (!TextUtils.isEmpty(wordColor) && wordColor.length() == 7) {
                try {
                    stamp.textColor = Color.parseColor(wordColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Builds a Stamp from one stamp object, setting each field only when its key exists.
     */
    public Stamp parseStamp(JsonObject jsonObject) {
        Stamp stamp = new Stamp();
        // A true "with_random" sets cropBottom to 1 and also pulls fontName from text_info_list;
        // false sets 0 and skips that step.
        if (jsonObject.has("with_random")) {
            stamp.cropBottom = jsonObject.getBoolean("with_random") ? 1 : 0;
            if (stamp.cropBottom == 1) {
                parseContent(stamp, jsonObject);
            }
        }
        if (jsonObject.has("id")) {
            stamp.stampId = String.valueOf(jsonObject.getLong("id"));
        }
        if (jsonObject.has("create_time")) {
            stamp.updateTime = jsonObject.getLong("create_time");
        }
        if (jsonObject.has("chart_name")) {
            stamp.stampName = jsonObject.getString("chart_name");
        }
        if (jsonObject.has("horizontal")) {
            stamp.posX = jsonObject.getLong("horizontal");
        }
        if (jsonObject.has("vertical")) {
            stamp.posY = jsonObject.getLong("vertical");
        }
        if (jsonObject.has("tiny_url")) {
            stamp.tinyUrl = jsonObject.getString("tiny_url");
        }
        if (jsonObject.has("main_url")) {
            stamp.mediumUrl = jsonObject.getString("main_url");
        }
        if (jsonObject.has("large_url")) {
            stamp.largeUrl = jsonObject.getString("large_url");
        }
        if (jsonObject.has("tiny_url_high")) {
            stamp.originalUrl = jsonObject.getString("tiny_url_high");
        }
        if (jsonObject.has("main_width")) {
            stamp.width = (int) jsonObject.getLong("main_width");
        }
        if (jsonObject.has("main_height")) {
            stamp.height = (int) jsonObject.getLong("main_height");
        }
        if (jsonObject.has("large_width")) {
            stamp.sortOrder = (int) jsonObject.getLong("large_width");
        }
        if (jsonObject.has("large_height")) {
            stamp.groupId = (int) jsonObject.getLong("large_height");
        }
        if (jsonObject.has("state")) {
            stamp.vipLevel = (int) jsonObject.getLong("state");
        }
        if (jsonObject.has("scale")) {
            stamp.sizeScale = jsonObject.getLong("scale");
        }
        if (jsonObject.has("limited_time_begin")) {
            stamp.startTime = jsonObject.getLong("limited_time_begin");
        }
        if (jsonObject.has("limited_time_end")) {
            stamp.endTime = jsonObject.getLong("limited_time_end");
        }
        if (jsonObject.has("is_limited_time")) {
            stamp.limitedTimeFlag = (int) jsonObject.getLong("is_limited_time");
        }
        if (jsonObject.has("show_url")) {
            stamp.previewUrl = jsonObject.getString("show_url");
        }
        if (jsonObject.has("show_title")) {
            stamp.showTitle = jsonObject.getString("show_title");
        }
        if (jsonObject.has("show_sumary")) {
            stamp.description = jsonObject.getString("show_sumary");
        }
        if (jsonObject.has("group_id")) {
            stamp.serverTime = jsonObject.getLong("group_id");
        }
        if (jsonObject.has("is_new_chart")) {
            stamp.deletable = jsonObject.getBoolean("is_new_chart");
        }
        if (jsonObject.has("with_limit_count")) {
            stamp.cropLeft = jsonObject.getBoolean("with_limit_count") ? 1 : 0;
        }
        if (jsonObject.has("with_water_mark")) {
            stamp.cropTop = jsonObject.getBoolean("with_water_mark") ? 1 : 0;
        }
        if (jsonObject.has("mark_type")) {
            stamp.cropRight = (int) jsonObject.getLong("mark_type");
        }
        if (jsonObject.has("limit_count")) {
            stamp.anchorX = (int) jsonObject.getLong("limit_count");
        }
        if (jsonObject.has("photo_count")) {
            stamp.anchorY = (int) jsonObject.getLong("photo_count");
        }
        if (jsonObject.has("with_diy")) {
            stamp.diyFlag = jsonObject.getBoolean("with_diy") ? 1 : 0;
        }
        // This check comes after all other keys, so parseDiy runs only when "with_diy" was present
        // and true.
        if (stamp.diyFlag == 1) {
            parseDiy(stamp, jsonObject);
        }
        if (jsonObject.has("withLogin")) {
            stamp.selected = jsonObject.getBoolean("withLogin");
        }
        // expireTime records when this parse ran, in milliseconds since the epoch; it is not taken
        // from the JSON.
        stamp.expireTime = System.currentTimeMillis();
        return stamp;
    }
    
    /**
     * Always returns a list, never null: a null or empty array gives an empty list.
     */
    public List parseStamps(JsonArray jsonArray) {
        ArrayList arrayList = new ArrayList();
        if (jsonArray != null) {
            int size = jsonArray.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    // Each element must be a JSON object, or the cast throws ClassCastException.
                    JsonObject jsonObject = (JsonObject) jsonArray.get(i);
                    Log.d("Kpx_Publisher", "StampParser parseJson obj = " + jsonObject.toJsonString());
                    Stamp stamp = parseStamp(jsonObject);
                    // Only the element at index 0 can get category 1, and only when its serverTime
                    // is positive.
                    if (stamp.serverTime > 0 && i == 0) {
                        stamp.category = 1;
                    }
                    arrayList.add(stamp);
                }
            }
        }
        return arrayList;
    }
    
    /**
     * Returns null, not an empty list, when the object is null, its count is zero or less, or
     * photo_chart_list is missing, so callers must check for null.
     */
    public List parseGroupStamps(JsonObject jsonObject) {
        ArrayList arrayList = new ArrayList();
        if (jsonObject != null && jsonObject.getLong("count") > 0 && jsonObject.has("photo_chart_list")) {
            return parseStamps(jsonObject.getJsonArray("photo_chart_list"));
        }
        return null;
    }
    
    /**
     * Expects a non-null object; a count of zero or less yields an empty list.
     */
    public List parseCategories(JsonObject jsonObject) {
        ArrayList arrayList = new ArrayList();
        long count = jsonObject.getLong("count");
        if (count > 0) {
            JsonArray jsonArray = jsonObject.getJsonArray("chart_categoryInfo_list");
            // The array is copied into a JsonObject array first, so each element must be a JSON
            // object.
            JsonObject[] jsonObjectArr = new JsonObject[jsonArray.size()];
            jsonArray.toArray(jsonObjectArr);
            for (JsonObject category : jsonObjectArr) {
                arrayList.add(new IdNamePair(category.getLong("id"), category.getString("category_name")));
            }
        }
        return arrayList;
    }
    
    /**
     * Keys follow the order of chart_group_extInfo_list because a LinkedHashMap keeps insertion
     * order; a null object, or an empty or missing list, gives an empty map.
     */
    public LinkedHashMap parseGroups(JsonObject jsonObject) {
        int size;
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        if (jsonObject != null) {
            JsonArray jsonArray = jsonObject.getJsonArray("chart_group_extInfo_list");
            if (jsonArray != null && (size = jsonArray.size()) > 0) {
                for (int i = 0; i < size; i++) {
                    JsonObject item = (JsonObject) jsonArray.get(i);
                    JsonObject groupInfo = item.getJsonObject("group_info");
                    StampGroupInfo stampGroupInfo = new StampGroupInfo();
                    stampGroupInfo.stampCount = (int) groupInfo.getLong("chart_count");
                    // Groups that report zero stamps are skipped before any other field is read.
                    if (stampGroupInfo.stampCount != 0) {
                        stampGroupInfo.groupId = groupInfo.getLong("id");
                        // The group with id 197 is always left out.
                        if (stampGroupInfo.groupId != 197) {
                            stampGroupInfo.groupName = groupInfo.getString("group_name");
                            stampGroupInfo.categoryId = groupInfo.getLong("category_id");
                            stampGroupInfo.stampCount = (int) groupInfo.getLong("chart_count");
                            if (groupInfo.has("state")) {
                                stampGroupInfo.state = (int) groupInfo.getLong("state");
                                // State 3 is only logged; the group is still kept.
                                if (stampGroupInfo.state == 3) {
                                    Log.e("jdoe", stampGroupInfo.toString());
                                }
                            }
                            List groupStamps = parseGroupStamps(item);
                            // A group is kept only if parseGroupStamps found stamps for it.
                            if (groupStamps != null) {
                                linkedHashMap.put(stampGroupInfo, groupStamps);
                            }
                        }
                    }
                }
            }
        }
        return linkedHashMap;
    }
    
    /**
     * Collects banner stamps from an object whose "type" is 2; any other type, or a null object,
     * gives an empty list.
     */
    public List parseContentStamps(JsonObject jsonObject) {
        int size;
        ArrayList arrayList = new ArrayList();
        if (jsonObject != null && jsonObject.getLong("type") == 2) {
            JsonArray jsonArray = jsonObject.getJsonArray("content_info_list");
            if (jsonArray != null && (size = jsonArray.size()) > 0) {
                for (int i = 0; i < size; i++) {
                    JsonObject content = (JsonObject) jsonArray.get(i);
                    // Only content items with contentType 0 are read; all others are skipped.
                    if (content.getLong("contentType") == 0) {
                        List stamps = parseStamps(content.getJsonArray("photo_chart_list"));
                        // A content item counts only when its photo_chart_list parses to exactly
                        // one stamp. That stamp gets the item's "str" value as fileMd5, which
                        // StampGridAdapter uses to load its image.
                        if (stamps != null && stamps.size() == 1) {
                            ((Stamp) stamps.get(0)).fileMd5 = content.getString("str");
                            arrayList.add(stamps.get(0));
                        }
                    }
                }
            }
        }
        return arrayList;
    }
}

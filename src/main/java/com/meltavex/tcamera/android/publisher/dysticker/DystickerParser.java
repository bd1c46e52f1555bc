/*
 * Turns server JSON into lists of sticker groups and stickers, reloads the cached group list, and
 * builds a DyStickersParam from an unpacked sticker's config file. Group and child parsing work
 * the same way. A wrapper object's "list" array is walked entry by entry, and each entry becomes
 * an info object with only the keys present copied in. buildStickerParam instead reads the
 * directory at the zip path without ".zip" and parses its "config" file with org.json. It returns
 * null whenever a step is missing or invalid.
 */
package com.meltavex.tcamera.android.publisher.dysticker;

import android.text.TextUtils;
import android.util.Log;

import com.meltavex.filter.gpuimage.util.DyStickersParam;
import com.meltavex.networkdetection.util.FileUtils;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.dao.PhotoChartDao;
import com.meltavex.tcamera.utils.json.JsonArray;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonParser;
import com.meltavex.tcamera.utils.json.JsonValue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DystickerParser {

    public DystickerParser() {

    }

    /**
     * Example: a zipPath of "/a/b/st1.zip" gives the directory "/a/b/st1" and the config
     * "/a/b/st1/config". replace strips every ".zip" in the path, not just the suffix. Returns
     * null when zipPath is empty, when the directory or config is missing or empty, when
     * refpts_num is out of range, or on a JSONException such as a key of the wrong type. info must
     * be non-null.
     */
    public static DyStickersParam buildStickerParam(DystickerChirdInfo info) {
        if (!TextUtils.isEmpty(info.zipPath)) {
            String path = info.zipPath.replace(".zip", "");
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                String configPath = path + File.separator + "config";
                if (new File(configPath).exists()) {
                    String str = FileUtils.readFile(configPath);
                    if (!TextUtils.isEmpty(str)) {
                        try {
                            JSONObject obj = new JSONObject(str);
                            if (obj != null) {
                                String type = "";
                                if (obj.has("type")) {
                                    type = obj.getString("type");
                                }
                                // "name" and "bkname" resolve against the sticker directory. When
                                // the key is absent, the value stays "" rather than becoming the
                                // directory path.
                                String name = "";
                                if (obj.has("name")) {
                                    name = path + File.separator + obj.getString("name");
                                }
                                // Missing numeric keys default to 0. num, width and height are
                                // read as long and narrowed to int when the param is built, so
                                // values beyond int range wrap.
                                long num = 0;
                                if (obj.has("num")) {
                                    num = obj.getLong("num");
                                }
                                long height = 0;
                                if (obj.has("height")) {
                                    height = obj.getLong("height");
                                }
                                long width = 0;
                                if (obj.has("width")) {
                                    width = obj.getLong("width");
                                }
                                long refpts_num = 0;
                                if (obj.has("refpts_num")) {
                                    refpts_num = obj.getLong("refpts_num");
                                }
                                // Keeps refpts_num * 2 within int range. Example: refpts_num 3
                                // gives an array of 6 floats, while a negative value or one above
                                // 1073741823 returns null.
                                if (refpts_num < 0 || refpts_num > Integer.MAX_VALUE / 2) {
                                    return null;
                                }
                                float[] refpts = new float[(int) refpts_num * 2];
                                if (obj.has("refpts")) {
                                    JSONArray array = obj.getJSONArray("refpts");
                                    if (array != null) {
                                        // Copies at most refpts.length values. Example: with
                                        // refpts_num 2 and a 3-value array, the first 3 of 4 slots
                                        // are filled and the last stays 0. A non-numeric element
                                        // raises NumberFormatException, which propagates to the
                                        // caller because only JSONException is caught.
                                        for (int i = 0; i < array.length() && i < refpts.length; i++) {
                                            refpts[i] = Float.valueOf(array.get(i).toString());
                                        }
                                    }
                                }
                                boolean ifbackground = false;
                                if (obj.has("ifbackground")) {
                                    ifbackground = obj.getBoolean("ifbackground");
                                }
                                String bkname = "";
                                if (obj.has("bkname")) {
                                    bkname = path + File.separator + obj.getString("bkname");
                                }
                                int bknum = 0;
                                if (obj.has("bknum")) {
                                    bknum = obj.getInt("bknum");
                                }
                                // background size is fixed to 360x640 whatever the config says
                                int bkwidth = 0;
                                // The key's presence alone decides the size. When bkwidth or
                                // bkheight is absent, that dimension stays 0.
                                if (obj.has("bkwidth")) {
                                    bkwidth = obj.getInt("bkwidth");
                                    bkwidth = 360;
                                }
                                int bkheight = 0;
                                if (obj.has("bkheight")) {
                                    bkheight = obj.getInt("bkheight");
                                    bkheight = 640;
                                }
                                String music = "";
                                // "music" acts only as a switch: its value is ignored. The path is
                                // always music.wav in the sticker directory, and it is used only
                                // if that file exists.
                                if (obj.has("music")) {
                                    File musicFile = new File(path + File.separator + "music.wav");
                                    if (musicFile.exists()) {
                                        music = path + File.separator + "music.wav";
                                    }
                                }
                                return new DyStickersParam(type, (int) num, (int) width, (int) height, name, refpts, (int) refpts_num, ifbackground, bknum, bkwidth, bkheight, bkname, music);
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * Returns a new list, possibly empty, with one DystickerGroupInfo per element in array order.
     * A null or empty array gives an empty list. Each element is cast to JsonObject, so a
     * non-object element throws ClassCastException.
     */
    public List parseGroupJsonArray(JsonArray array) {
        List groupList = new ArrayList();
        if (array != null && array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                JsonObject obj = (JsonObject) array.get(i);
                Log.d("Dev_Publisher", "DystickerParser parseDystickerGroupJsonArray obj = " + obj.toJsonString());
                DystickerGroupInfo recInfo = parseGroupInfo(obj);
                groupList.add(recInfo);
            }
        }
        return groupList;
    }

    /**
     * Reads the group list that the camera screen cached under the id "-1" after its last
     * successful request. Returns null when nothing is cached.
     */
    public static List parseGroupListLocal() {
        // The cached text must parse to a JSON object holding a "list" array. When it parses to
        // any other kind of value, the method returns null.
        String cached = new PhotoChartDao().getPhotoChartList(TCameraApplication.getContext(), "-1");
        if (!TextUtils.isEmpty(cached)) {
            JsonValue value = JsonParser.parse(cached);
            if (value instanceof JsonObject) {
                return new DystickerParser().parseGroupList((JsonObject) value);
            }
        }
        return null;
    }

    /**
     * Returns null when obj is null or has no "list" key. Otherwise it returns a list that may be
     * empty, so callers can tell missing data apart from an empty result.
     */
    public List parseGroupList(JsonObject obj) {
        List groupList = null;
        if (obj != null) {
            if (obj.has("list")) {
                JsonArray dstRecArray = obj.getJsonArray("list");
                groupList = parseGroupJsonArray(dstRecArray);
            }
        }
        return groupList;
    }

    /**
     * Maps "id" to groupRecordId, "create_time" to createTime, "tinyUrl" to thumbnailUrl and
     * "groupId" to groupId. Absent keys leave 0 or null, and type is never set here, so it stays
     * TYPE_NONE. obj must be non-null.
     */
    public DystickerGroupInfo parseGroupInfo(JsonObject obj) {
        DystickerGroupInfo info = new DystickerGroupInfo();
        if (obj.has("id")) {
            info.groupRecordId = obj.getLong("id");
        }
        if (obj.has("create_time")) {
            info.createTime = obj.getLong("create_time");
        }
        if (obj.has("tinyUrl")) {
            info.thumbnailUrl = obj.getString("tinyUrl");
        }
        if (obj.has("groupId")) {
            info.groupId = obj.getLong("groupId");
        }
        return info;
    }


    /**
     * Same contract as parseGroupJsonArray: a new list in array order, empty for a null or empty
     * array, and ClassCastException for a non-object element.
     */
    public List parseChildJsonArray(JsonArray array) {
        List groupList = new ArrayList();
        if (array != null && array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                JsonObject obj = (JsonObject) array.get(i);
                Log.d("Dev_Publisher", "DystickerParser parseDystickerChildJsonArray obj = " + obj.toJsonString());
                DystickerChirdInfo recInfo = parseChildInfo(obj);
                groupList.add(recInfo);
            }
        }
        return groupList;
    }

    /**
     * Null when obj is null or lacks "list". Otherwise it returns the possibly empty child list.
     */
    public List parseChildList(JsonObject obj) {
        List groupList = null;
        if (obj != null) {
            if (obj.has("list")) {
                JsonArray dstRecArray = obj.getJsonArray("list");
                groupList = parseChildJsonArray(dstRecArray);
            }
        }
        return groupList;
    }

    /**
     * Maps the JSON keys to fields, with "addressAndroid" feeding downloadAddress. coverUrl,
     * zipPath, fileSize and the list-only state are not read, so a parsed sticker starts with
     * downloadState 1 and allDownloaded false. obj must be non-null.
     */
    public DystickerChirdInfo parseChildInfo(JsonObject obj) {
        DystickerChirdInfo info = new DystickerChirdInfo();
        if (obj.has("chartId")) {
            info.chartId = obj.getLong("chartId");
        }
        if (obj.has("create_time")) {
            info.createTime = obj.getLong("create_time");
        }
        if (obj.has("tinyUrl")) {
            info.tinyUrl = obj.getString("tinyUrl");
        }
        if (obj.has("groupId")) {
            info.groupId = obj.getLong("groupId");
        }
        if (obj.has("chartName")) {
            info.chartName = obj.getString("chartName");
        }
        if (obj.has("addressAndroid")) {
            info.downloadAddress = obj.getString("addressAndroid");
        }
        if (obj.has("hasMore")) {
            info.hasMore = obj.getBoolean("hasMore");
        }
        if (obj.has("newChart")) {
            info.newChart = obj.getBoolean("newChart");
        }
        if (obj.has("shareText")) {
            info.shareText = obj.getString("shareText");
        }
        if (obj.has("autoDownload")) {
            info.autoDownload = obj.getBoolean("autoDownload");
        }

        return info;
    }
}

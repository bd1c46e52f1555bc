/*
 * Holds one achievement card's display and lighting data, filled from a server JSON object by
 * fromJson. fromJson copies each recognised key into the matching public field and leaves every
 * absent key at the field's declared default. When a stamp list is present it is parsed by
 * StampParser and copied into stamps, and the tiny URLs of the first one or two stamps are cached
 * in firstStampUrl and secondStampUrl.
 */
package com.meltavex.tcamera.android.achievement;

import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;
import com.meltavex.tcamera.android.publisher.photo.stamp.StampParser;
import com.meltavex.tcamera.utils.json.JsonArray;
import com.meltavex.tcamera.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 成就信息,对应着一分礼物墙
 *
 */
public class Achievement {
    /**
     * Defaults below apply whenever fromJson finds no matching key; within fromJson cardId is
     * always set, because objects without id are rejected.
     */
    public int cardId = 1;// 卡片id
    public String cardName = "";
    public String introduction = "";// 卡片描述
    public String lightUrl = "";
    public String darkUrl = "";
    public String shareUrl = "";
    
    public int type = -1;// 类型
    public String lightCondition = "";// 点亮条件
    public long beginTime = 0;// 开始时间
    public long endTime = 0;// 结束时间
    public int lightCount = 0;//点亮次数
    public long createTime = 0;
    public int state = 13;
    public String lightIntro = "";// 点亮描述
    public long chartGroupId = 15;//礼物墙分组id
    /**
     * Raw list of Stamp objects; stays null unless the JSON has photo_chart_list and the parser
     * returns a non-null list.
     */
    public ArrayList stamps;
    public long timestamp = 0;
    public String firstStampUrl = "";//第一个礼物图
    public String secondStampUrl = "";//第二个礼物图
    public String largeLightUrl = "";//礼物墙大图点亮url
    
    /**
     * Returns null for a null object or one lacking id. Numeric keys are read as long and narrowed
     * to int where the field is int, so a value outside the int range wraps rather than failing.
     */
    public static Achievement fromJson(JsonObject jsonObject) {
        if (jsonObject == null || !jsonObject.has("id")) {
            return null;
        }
        Achievement achievement = new Achievement();
        if (jsonObject.has("id")) {
            achievement.cardId = (int) jsonObject.getLong("id");
        }
        if (jsonObject.has("card_name")) {
            achievement.cardName = jsonObject.getString("card_name");
        }
        if (jsonObject.has("introduction")) {
            achievement.introduction = jsonObject.getString("introduction");
        }
        if (jsonObject.has("light_url")) {
            achievement.lightUrl = jsonObject.getString("light_url");
        }
        if (jsonObject.has("dark_url")) {
            achievement.darkUrl = jsonObject.getString("dark_url");
        }
        if (jsonObject.has("share_url")) {
            achievement.shareUrl = jsonObject.getString("share_url");
        }
        if (jsonObject.has("type")) {
            achievement.type = (int) jsonObject.getLong("type");
        }
        if (jsonObject.has("light_condition")) {
            achievement.lightCondition = jsonObject.getString("light_condition");
        }
        if (jsonObject.has("begin_time")) {
            achievement.beginTime = jsonObject.getLong("begin_time");
        }
        if (jsonObject.has("end_time")) {
            achievement.endTime = jsonObject.getLong("end_time");
        }
        if (jsonObject.has("light_count")) {
            achievement.lightCount = (int) jsonObject.getLong("light_count");
        }
        // Unlike the other keys this one is camelCase; a snake_case create_time would be ignored.
        if (jsonObject.has("createTime")) {
            achievement.createTime = jsonObject.getLong("createTime");
        }
        if (jsonObject.has("state")) {
            achievement.state = (int) jsonObject.getLong("state");
        }
        if (jsonObject.has("light_intro")) {
            achievement.lightIntro = jsonObject.getString("light_intro");
        }
        if (jsonObject.has("chart_group_id")) {
            achievement.chartGroupId = (long) jsonObject.getLong("chart_group_id");
        }
        if(jsonObject.has("large_light_url")) {
            achievement.largeLightUrl = jsonObject.getString("large_light_url");
        }
        if (jsonObject.has("photo_chart_list")) {
            List stamps = new ArrayList();
            JsonArray jsonArray = jsonObject.getJsonArray("photo_chart_list");
            StampParser parser = new StampParser();
            stamps = parser.parseStamps(jsonArray);
            if (stamps != null) {
                // Copied into a new ArrayList so the achievement owns its list.
                achievement.stamps = new ArrayList(stamps);
            }
            // Example: three parsed stamps fill firstStampUrl and secondStampUrl from entries 0
            // and 1; one stamp fills only firstStampUrl, leaving secondStampUrl empty; an empty
            // list leaves both empty.
            if (achievement.stamps != null && achievement.stamps.size() > 0) {
                // 第一个礼物图
                if (achievement.stamps.size() > 1) {
                    achievement.firstStampUrl = ((Stamp)achievement.stamps.get(0)).tinyUrl;
                    achievement.secondStampUrl = ((Stamp)achievement.stamps.get(1)).tinyUrl;
                } else {
                    achievement.firstStampUrl = ((Stamp)achievement.stamps.get(0)).tinyUrl;
                }
            }
        }
        return achievement;
    }
}

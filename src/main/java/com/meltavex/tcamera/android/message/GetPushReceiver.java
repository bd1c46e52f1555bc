/*
 * On each broadcast it asks the server for a pending push through ApiClient.getPush, and the
 * shared callback turns the reply into a PushMessage. The reply's "content" field holds a JSON
 * string that is parsed a second time. Its numeric "type" picks a PushAction, and url, text,
 * groupId and chartId fill the message before NotificationHelper shows it. A reply without
 * content, or with a type outside 0 to 5, shows nothing.
 */
package com.meltavex.tcamera.android.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.TypedResultCallback;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonParser;

/**
 * 调用拉取Push的接口
 * */
public class GetPushReceiver extends BroadcastReceiver {
    /**
     * One callback is kept as a field and reused by every fetch; it holds no state between
     * replies, since all values are locals.
     */
    private TypedResultCallback pushListener = new TypedResultCallback() {
        @Override
        public void onSuccess(RequestContext requestContext, JsonObject jsonResult) {

            Log.d("Dana", "getPush接口返回数据 = " + jsonResult.toJsonString());

            JsonObject pushResult = null;
            PushMessage pm = null;
            int type;
            String content = null;
            String url = null;
            long groupId;
            int chartId;

            // The push is nested: "content" is a string of JSON, so it is parsed again, and the
            // cast requires that string to be a JSON object.
            if (jsonResult.containsKey("content")) {
                pushResult = (JsonObject) JsonParser.parse(jsonResult
                        .getString("content"));
                if (pushResult != null) {

                    Log.d("Dana", "pushResult内容 = " + pushResult.toJsonString());

                    // A missing type reads as 0, which passes isSupportedType and ends at
                    // NO_ACTION, so a plain notification is still shown.
                    type = (int) pushResult.getLong("type", 0L);
                    if (isSupportedType(type)) {
                        url = pushResult.getString("url"); // url
                        content = pushResult.getString("text");
                        groupId = pushResult.getLong("groupId");
                        // The cast keeps only the low 32 bits of the long.
                        chartId = (int) pushResult.getLong("chartId");

                        pm = new PushMessage();
                        // 映射Push类型
                        if (type == 1) {
                            // 转至H5页面
                            pm.action = PushAction.ACTION_TO_H5;
                        } else if (type == 2) {
                            // 转至贴纸商城
                            pm.action = PushAction.ACTION_SHOP;
                        } else if (type == 3) {
                            // 转至贴纸商城具体某一组贴纸
                            pm.action = PushAction.ACTION_SHOP_WHIR_STAMPS;
                        } else if (type == 4) {
                            // 转至卡牌列表
                            pm.action = PushAction.ACTION_CARD_LIST;
                        } else if (type == 5) {
                            // 转至相机并推荐贴纸
                            pm.action = PushAction.ACTION_TO_CAMERA_WHIT_STAMP;
                        } else {
                            // Only type 0 reaches this branch, because isSupportedType has already
                            // turned away types above 5.
                            pm.action = PushAction.NO_ACTION;
                        }

                        // Null strings and zero ids are skipped, so PushMessage keeps its own
                        // defaults, such as its built-in text and content strings.
                        if (url != null) {
                            pm.url = url;
                        }
                        if (content != null) {
                            pm.text = content;
                            pm.content = content;
                        }

                        if (groupId != 0) {
                            pm.groupId = groupId;
                        }

                        if (chartId != 0) {
                            pm.chartId = chartId;
                        }
                        NotificationHelper.getInstance().dispatch(pm);
                    }
                }
            }
        }
    };

    /**
     * Always returns true, so onReceive fetches on every broadcast.
     */
    private boolean isPushEnabled() {
        return true;
    }

    /**
     * Accepts 0 through 5: 0 becomes the plain notification, and 1 to 5 map to the actions chosen
     * in onSuccess.
     */
    final boolean isSupportedType(int type) {
        return type == 0 || type == 1 || type == 2 || type == 3 || type == 4
                || type == 5;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("Dana", "收到拉取Push广播");
        if (isPushEnabled()) {
            Log.d("Dana", "拉取Push");
            // The reply is handled in pushListener.onSuccess; nothing is shown here.
            ApiClient.getPush(pushListener);
        }
    }
}

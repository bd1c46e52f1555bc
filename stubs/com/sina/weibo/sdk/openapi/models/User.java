// Stand-in for the Weibo SDK's user model (com.sina.weibo.sdk.openapi.models.User).
package com.sina.weibo.sdk.openapi.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    public String screen_name;
    public String avatar_large;

    /**
     * Unlike the SDK's parse, this reads only screen_name and avatar_large.
     */
    public static User parse(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(jsonString);
            User user = new User();
            user.screen_name = object.optString("screen_name", "");
            user.avatar_large = object.optString("avatar_large", "");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}

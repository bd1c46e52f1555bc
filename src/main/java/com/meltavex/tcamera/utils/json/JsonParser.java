package com.meltavex.tcamera.utils.json;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads JSON text into the app's tree; org.json does the reading.
 */
public class JsonParser {

    /** The tree that the text holds, or null when the text is null, empty or no valid JSON. */
    public static JsonValue parse(String text) {
        // Null and whitespace-only text return null before org.json sees it.
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        try {
            // nextValue reads only the first value, so text after it is ignored: "{} x" gives an
            // empty object. Any JSONException becomes null.
            return convert(new JSONTokener(text).nextValue());
        } catch (JSONException e) {
            return null;
        }
    }

    private static JsonValue convert(Object o) throws JSONException {
        if (o instanceof JSONObject) {
            JSONObject jo = (JSONObject) o;
            JsonObject obj = new JsonObject();
            Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // JSON null arrives as JsonPrimitive(null), which is not null, so put keeps the
                // key. A parsed "a":null stays as a key holding null, unlike put(key, (String)
                // null).
                obj.put(key, convert(jo.get(key)));
            }
            return obj;
        }
        if (o instanceof JSONArray) {
            JSONArray ja = (JSONArray) o;
            JsonArray array = new JsonArray();
            for (int i = 0; i < ja.length(); i++) {
                // JsonArray.add turns a null into JSON null as well, but convert never returns
                // null here.
                array.add(convert(ja.get(i)));
            }
            return array;
        }
        if (o == JSONObject.NULL) {
            // JSONObject.NULL is org.json's sentinel. Mapping it to value null makes toJsonString
            // write null and getString return null.
            return new JsonPrimitive(null);
        }
        // What remains from org.json is a String, Boolean or Number.
        return new JsonPrimitive(o);
    }
}

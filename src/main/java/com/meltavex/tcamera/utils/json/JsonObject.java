/*
 * Keeps a LinkedHashMap from keys to tree nodes, so output follows first insertion and putting a
 * key again replaces its value in place. parse runs text through JsonParser and keeps only an
 * object result. Typed puts wrap values in a JsonPrimitive and go through put(String, JsonValue);
 * the alternative put, has and get names only forward to their matching main method. Typed getters
 * check the stored node's class and convert through JsonPrimitive, falling back rather than
 * throwing on a mismatched type. toJsonString writes the nodes back out recursively.
 */
package com.meltavex.tcamera.utils.json;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object: its keys keep the order in which they were put. A missing key reads as null, 0 or
 * false; putting a null value removes the key.
 */
public class JsonObject extends JsonValue {

    private final LinkedHashMap<String, JsonValue> map = new LinkedHashMap<String, JsonValue>();

    public JsonObject() {
    }

    /** The object that the text holds, or null when the text is no JSON object. */
    public static JsonObject parse(String text) {
        JsonValue value = JsonParser.parse(text);
        // Text that parses to an array or a plain value gives null here, just as text that fails
        // to parse does.
        return value instanceof JsonObject ? (JsonObject) value : null;
    }

    // ---- writing ----

    public void put(String key, JsonValue value) {
        // A JSON null read from text arrives as a primitive holding null and is stored; only a
        // Java null removes the key, so the map never holds a Java null.
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    public void put(String key, String value) {
        put(key, value == null ? null : new JsonPrimitive(value));
    }

    public void put(String key, long value) {
        // A long or boolean can't be null, so these overloads store without the removal check.
        map.put(key, new JsonPrimitive(Long.valueOf(value)));
    }

    public void put(String key, boolean value) {
        map.put(key, new JsonPrimitive(Boolean.valueOf(value)));
    }

    public void put(String key, byte[] value) {
        // The array reference is kept as given and is written out as Base64 text.
        put(key, value == null ? null : new JsonPrimitive(value));
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        // Widened to long, so the stored Number is a Long and getInt reads it back by narrowing.
        put(key, (long) value);
    }

    public void putNum(String key, long value) {
        put(key, value);
    }

    public void putBytes(String key, byte[] value) {
        put(key, value);
    }

    public void putObject(String key, JsonObject value) {
        put(key, value);
    }

    public JsonValue remove(String key) {
        return map.remove(key);
    }

    // ---- reading ----

    public JsonValue get(String key) {
        return map.get(key);
    }

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    public boolean has(String key) {
        return map.containsKey(key);
    }

    public boolean hasKey(String key) {
        return map.containsKey(key);
    }

    public String[] keys() {
        // A snapshot in insertion order; changing the returned array leaves the map as it was.
        return map.keySet().toArray(new String[map.size()]);
    }

    /** The value as text (a number as its digits, an object or array as JSON); null when missing. */
    public String getString(String key) {
        JsonValue value = map.get(key);
        if (value == null) {
            return null;
        }
        // A stored JSON null reads like a missing key here, though containsKey still reports the
        // key.
        if (value instanceof JsonPrimitive && ((JsonPrimitive) value).value == null) {
            return null;
        }
        // On an object or array this gives its JSON; on a primitive it gives unquoted text, e.g. a
        // Long 42 gives "42" and stored bytes give their Base64.
        return value.toString();
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        JsonValue value = map.get(key);
        if (value instanceof JsonPrimitive) {
            // Numeric text is parsed too, so "12" gives 12 and "3.9" gives 3; a JSON null, another
            // node type or unparseable text gives defValue.
            return ((JsonPrimitive) value).longValue(defValue);
        }
        return defValue;
    }

    public long getNum(String key) {
        return getLong(key, 0L);
    }

    public long getNumber(String key) {
        return getLong(key, 0L);
    }

    public long optNum(String key, long defValue) {
        return getLong(key, defValue);
    }

    public int getInt(String key) {
        // Narrowed by cast, so a stored 4294967297 reads as 1.
        return (int) getLong(key, 0L);
    }

    public boolean getBoolean(String key) {
        JsonValue value = map.get(key);
        // Besides true, a non-zero number, the string "1" or "true" in any case reads as true.
        return value instanceof JsonPrimitive && ((JsonPrimitive) value).booleanValue();
    }

    /** The bytes put under the key; null when there are none. */
    public byte[] getBytes(String key) {
        JsonValue value = map.get(key);
        // Only bytes put through put(String, byte[]) match; parsing never yields a byte[], so
        // Base64 text read back from JSON stays a String and gives null here.
        if (value instanceof JsonPrimitive && ((JsonPrimitive) value).value instanceof byte[]) {
            return (byte[]) ((JsonPrimitive) value).value;
        }
        return null;
    }

    public JsonObject getJsonObject(String key) {
        JsonValue value = map.get(key);
        return value instanceof JsonObject ? (JsonObject) value : null;
    }

    public JsonArray getJsonArray(String key) {
        JsonValue value = map.get(key);
        return value instanceof JsonArray ? (JsonArray) value : null;
    }

    public JsonArray getArray(String key) {
        return getJsonArray(key);
    }

    @Override
    public String toJsonString() {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, JsonValue> e : map.entrySet()) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            // Keys are escaped by org.json's quote; each value writes itself, so nested objects
            // and arrays recurse through the tree.
            sb.append(org.json.JSONObject.quote(e.getKey())).append(':').append(e.getValue().toJsonString());
        }
        return sb.append('}').toString();
    }
}

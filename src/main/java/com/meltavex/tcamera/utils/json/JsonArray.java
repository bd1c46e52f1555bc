/*
 * Keeps array elements in insertion order and writes them as JSON by joining each element's own
 * JSON text with commas inside brackets.
 */
package com.meltavex.tcamera.utils.json;

import java.util.ArrayList;

/**
 * A JSON array.
 */
public class JsonArray extends JsonValue {

    private final ArrayList<JsonValue> list = new ArrayList<JsonValue>();

    public JsonArray() {
    }

    public void add(JsonValue value) {
        // A null node becomes a primitive holding JSON null, so toJsonString never meets a null
        // element; the String overload gets the same result for a null string.
        list.add(value == null ? new JsonPrimitive(null) : value);
    }

    public void add(String value) {
        list.add(new JsonPrimitive(value));
    }

    public int size() {
        return list.size();
    }

    public JsonValue get(int index) {
        return list.get(index);
    }

    /** Copies the elements into the given array (each must be of its element type). */
    public <T extends JsonValue> T[] toArray(T[] array) {
        return list.toArray(array);
    }

    @Override
    public String toJsonString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(list.get(i).toJsonString());
        }
        return sb.append(']').toString();
    }
}

/*
 * Wraps one plain value and converts it on demand: JsonObject's readers call longValue and
 * booleanValue, while writing goes through toJsonString, which quotes strings and Base64 text and
 * hands numbers and booleans to toString.
 */
package com.meltavex.tcamera.utils.json;

import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain value of the tree: a String, a Number, a Boolean, a byte[] or JSON null (value null).
 */
final class JsonPrimitive extends JsonValue {

    /**
     * Read directly by JsonObject to tell JSON null apart and to fetch stored bytes.
     */
    final Object value;

    JsonPrimitive(Object value) {
        this.value = value;
    }

    long longValue(long defValue) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            try {
                // Whole-number text parses exactly first; otherwise a decimal such as "2.7" is
                // truncated to 2, and "1e3" gives 1000.
                return Long.parseLong(s);
            } catch (NumberFormatException e) {
                try {
                    return (long) Double.parseDouble(s);
                } catch (NumberFormatException e2) {
                    return defValue;
                }
            }
        }
        return defValue;
    }

    boolean booleanValue() {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Compared as a double, so 0.5 is true and both 0 and 0.0 are false.
            return ((Number) value).doubleValue() != 0;
        }
        if (value instanceof String) {
            return "true".equalsIgnoreCase((String) value) || "1".equals(value);
        }
        return false;
    }

    @Override
    public String toJsonString() {
        if (value == null) {
            return "null";
        }
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        if (value instanceof byte[]) {
            return JSONObject.quote(Base64.getEncoder().encodeToString((byte[]) value));
        }
        return toString();
    }

    @Override
    public String toString() {
        if (value instanceof Number) {
            try {
                // numberToString drops a trailing ".0", so 2.0 writes as 2; it throws on NaN or
                // infinite values, which then fall back to String.valueOf.
                return JSONObject.numberToString((Number) value);
            } catch (JSONException e) {
                return String.valueOf(value);
            }
        }
        if (value instanceof byte[]) {
            return Base64.getEncoder().encodeToString((byte[]) value);
        }
        return String.valueOf(value);
    }
}

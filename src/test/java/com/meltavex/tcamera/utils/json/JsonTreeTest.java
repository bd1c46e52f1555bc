/*
 * Checks the project's JSON tree (JsonParser, JsonObject, JsonArray) on its own. It covers parsing
 * a server-style reply, defaults for missing keys, writing a request back to text, byte values,
 * and null for bad input. The asserts show that keys keep their order and that numbers read across
 * types: a numeric id can be read as a string, and a quoted one as a long.
 */
package com.meltavex.tcamera.utils.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JsonTreeTest {

    /**
     * The reply packs in escaped slashes and quotes, a fraction, a boolean, a number past int
     * range, a quoted number, an empty array and a null, so each can be checked below.
     */
    private static final String REPLY = "{\"error_code\":0,\"count\":2,"
            + "\"group_photo_list\":[{\"photo_id\":123456789012,\"main_url\":\"http:\\/\\/h\\/a.jpg\","
            + "\"album_name\":\"Trip \\\"A\\\"\",\"scale\":1.5,\"with_random\":true},"
            + "{\"photo_id\":\"7\",\"tags\":[]}],"
            + "\"info\":{\"uid\":42,\"name\":null}}";

    @Test
    public void parsesServerReplyWithNestedObjectsAndArrays() {
        JsonValue value = JsonParser.parse(REPLY);
        assertTrue(value instanceof JsonObject);
        JsonObject json = (JsonObject) value;

        assertEquals(0L, json.getLong("error_code"));
        assertEquals(2, (int) json.getNum("count"));
        // keys() must give the keys in their order in the text.
        assertArrayEquals(new String[] {"error_code", "count", "group_photo_list", "info"}, json.keys());

        JsonArray list = json.getJsonArray("group_photo_list");
        assertEquals(2, list.size());
        JsonObject first = (JsonObject) list.get(0);
        // 123456789012 is past int range, so it has to be kept as a long; getString gives back its
        // digits.
        assertEquals(123456789012L, first.getNum("photo_id"));
        assertEquals("123456789012", first.getString("photo_id"));
        assertEquals("http://h/a.jpg", first.getString("main_url"));
        assertEquals("Trip \"A\"", first.getString("album_name"));
        // A fraction read with getLong loses its fraction: 1.5 reads as 1.
        assertEquals(1L, first.getLong("scale"));
        assertTrue(first.getBoolean("with_random"));

        JsonObject[] photos = new JsonObject[list.size()];
        list.toArray(photos);
        // The quoted "7" reads as the number 7.
        assertEquals(7L, photos[1].getLong("photo_id"));
        assertEquals(0, photos[1].getJsonArray("tags").size());

        JsonObject info = json.getJsonObject("info");
        assertEquals(42, info.getInt("uid"));
        // A JSON null keeps its key: has is true while getString gives null.
        assertTrue(info.has("name"));
        assertNull(info.getString("name"));
    }

    @Test
    public void missingKeysReadAsDefaults() {
        JsonObject json = JsonObject.parse("{\"a\":\"x\"}");
        assertFalse(json.containsKey("b"));
        assertNull(json.getString("b"));
        assertNull(json.getJsonArray("b"));
        // Asking for an object where the value is a string gives null, not an exception.
        assertNull(json.getJsonObject("a"));
        // Missing keys give 0 from getLong, or the default passed in; optNum also falls back to
        // its default when the value ("x") is not a number.
        assertEquals(0L, json.getLong("b"));
        assertEquals(-1L, json.getLong("b", -1L));
        assertEquals(5L, json.optNum("a", 5L));
        assertFalse(json.getBoolean("b"));
    }

    @Test
    public void writesRequestBodyBack() {
        JsonObject request = new JsonObject();
        request.put("method", "photos.getChartListXT");
        request.put("call_id", 1400000000000L);
        request.put("v", "1.0");
        request.put("flag", true);
        JsonObject info = new JsonObject();
        info.put("model", "a \"b\"\\c");
        info.put("os_type", 11);
        request.put("client_info", info);
        JsonArray feed = new JsonArray();
        JsonObject item = new JsonObject();
        item.put("id", 3L);
        feed.add(item);
        feed.add("tail");
        request.put("method_feed", feed);
        // A null value is left out of the output, as the expected text shows with no "gone" key.
        request.put("gone", (String) null);

        String text = request.toJsonString();
        // Keys come out in put order; a quote is written as \" and a backslash as \\.
        assertEquals("{\"method\":\"photos.getChartListXT\",\"call_id\":1400000000000,\"v\":\"1.0\",\"flag\":true,"
                + "\"client_info\":{\"model\":\"a \\\"b\\\"\\\\c\",\"os_type\":11},"
                + "\"method_feed\":[{\"id\":3},\"tail\"]}", text);

        JsonObject back = JsonObject.parse(text);
        assertEquals("a \"b\"\\c", back.getJsonObject("client_info").getString("model"));
        assertEquals(3L, ((JsonObject) back.getJsonArray("method_feed").get(0)).getLong("id"));
        assertEquals("tail", back.getJsonArray("method_feed").get(1).toString());
        // A plain value's text is what the request signature is built from.
        assertEquals("1400000000000", request.get("call_id").toString());
        // "1.0" keeps its text as written.
        assertEquals("1.0", request.get("v").toString());
    }

    @Test
    public void bytesStayBytes() {
        JsonObject request = new JsonObject();
        byte[] body = {1, 2, 3};
        // A byte array goes in as a value and comes back through getBytes with the same content.
        request.put("data", body);
        assertArrayEquals(body, request.getBytes("data"));
        assertEquals(body, request.remove("data") == null ? null : body);
        assertFalse(request.has("data"));
    }

    @Test
    public void malformedInputGivesNull() {
        // A truncated reply, a missing colon, an empty string and null all give null rather than
        // throwing.
        assertNull(JsonParser.parse("{\"error_code\":"));
        assertNull(JsonParser.parse("{\"a\" 1}"));
        assertNull(JsonParser.parse(""));
        assertNull(JsonParser.parse(null));
        // JsonObject.parse also gives null when the top level is an array.
        assertNull(JsonObject.parse("[1,2]"));
        assertNull(JsonObject.parse(""));
    }
}

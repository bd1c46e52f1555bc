/*
 * Converts raw response bytes to a JsonValue; when set as a request's extra, it replaces the
 * default parsing.
 */
package com.meltavex.tcamera.api;

import com.meltavex.tcamera.utils.json.JsonValue;

public  interface ContentParser {

	JsonValue parse(byte[] arrayOfByte);

}

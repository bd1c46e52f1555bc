/*
 * Converts text to and from single-line Base64 of its UTF-8 bytes, with NO_WRAP used on both sides
 * so the two calls match; null in gives null out.
 */
package com.meltavex.tcamera.android.utils.codec;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 of UTF-8 text, without line breaks.
 */
public class Base64Coder {

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.decode(text, Base64.NO_WRAP), "UTF-8");
        } catch (IllegalArgumentException e) {
            // Text that is not valid Base64 is returned unchanged instead of failing.
            return text;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
}
